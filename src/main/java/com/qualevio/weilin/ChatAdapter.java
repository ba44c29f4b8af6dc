/*
 * Turns a list of MyMessageEntity into chat rows for a ListView. Each position gets a freshly
 * inflated row: "from" messages use the other user's layout and "to" messages use the user's own,
 * each filled with a date text and a message text. Every row reports itself as disabled, so none
 * can be selected or clicked. The adapter keeps the list it was given, not a copy, so getCount and
 * getView read whatever that list holds.
 */
package com.qualevio.weilin;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevio.entities.MyMessageEntity;
import com.qualevio.tools.IQAUtil;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
    private int ME = R.layout.list_say_me_item;
    private int HE = R.layout.list_say_he_item;
    private Context context;
    private List<MyMessageEntity> chatList;
    /**
     * Overwritten on every getView call and used only inside that call.
     */
    MyMessageEntity mmEntity;
    public ChatAdapter(Context context, List<MyMessageEntity> chatList) {
        super();
        this.context = context;
        this.chatList = chatList;
    }

    /**
     * Together with isEnabled, this makes every row non-selectable.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int position) {
        return false;
    }

    public int getCount() {
        return chatList.size();
    }

    public Object getItem(int position) {
        return chatList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        mmEntity = chatList.get(position);

        int L = 0;// 什么这样的布局 LayoutId= ME 说的这个ID是定义的布局也 找到这个布局
        String username = "";// 显示那个人说的话
        // orientation is "from" or "to"; any other value is shown as the other user's row. A null
        // orientation throws here.
        if (mmEntity.orientation.equals("from")) {
            L = HE;
            username = mmEntity.anotherUserName;
        } else if (mmEntity.orientation.equals("to")) {
            L = ME;
            username = mmEntity.myUserName;
        }else{
            Log.e("f", "orientation错误！！！！！！！"+mmEntity.orientation);
            L = HE;
            username = mmEntity.anotherUserName;
        }
        // convertView is ignored, so every call inflates a new row inside a new LinearLayout.
        LinearLayout layout = new LinearLayout(context);//这个自己的布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(L, layout, true);//layout 也动态被添加的布局  这个是从实例化出来的xml把他放到layout中

        // 日期的赋值
        TextView tv = (TextView) layout.findViewById(R.id.messagedetail_row_date);
        Log.e("f","ff@@@@22f"+mmEntity.createdTime);
        // createdTime is turned into a string by concatenating it with "" before being passed to
        // getDateFromSeconds.
        tv.setText(IQAUtil.getDateFromSeconds(mmEntity.createdTime+""));

        tv = (TextView) layout.findViewById(R.id.messagedetail_row_text);
        // 每12个字符换一行
        String str=mmEntity.text;
        // A null text throws here.
        char[] cs=str.toCharArray();
        str="";
        // Adds a newline after every 12th character: 26 characters give lines of 12, 12 and 2, and
        // exactly 12 characters end with a trailing newline.
        for (int i=0;i<cs.length;i++) {
            if((i+1)%12==0){
                str=str+cs[i]+"\n";
            }
            else{
                str=str+cs[i];
            }
        }
        Log.e("f", str);
        tv.setText(str);
        return layout;
    }
}
