/*
 * Stores chat messages in one SQLite table and answers the app's queries about them: each
 * contact's history, each contact's latest message, message counts and the highest messageId.
 * Every row carries a text flag, "true" or "false". The insert methods set it, the getNew counts
 * read it and setReadTrue updates it. Reads go through the shared read handle and writes through
 * the write handle. Methods returning a Cursor leave closing it to the caller, while the counting
 * methods close their own.
 */
package com.qualevio.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseHelper extends SQLiteOpenHelper {
  private final static String DATABASE_NAME = "MESSAGE.db";
  private final static int DATABASE_VERSION = 1;
  private final static String TABLENAME = "messages_table";
  private final static String MYUSERID = "myUserId";
  private final static String MESSAGEID = "messageId";
  private final static String ANOTHERUSERID = "anotherUserId";
  private final static String ORIENTATION = "orientation";
  private final static String ANOTHERUSERNAME = "anotherUsername";
  private final static String CREATETIME = "createTime";
  private final static String TEXT = "text";
  private final static String IMAGEPATH = "imagepath";
  private final static String FLAG = "flag";
  private final static String ID = "_id";
  /**
   * Field initializers run after the SQLiteOpenHelper constructor, so building a helper opens the
   * database at once and, on a fresh install, runs onCreate right then.
   */
  SQLiteDatabase read = this.getReadableDatabase();
  SQLiteDatabase write = this.getWritableDatabase();
  public DataBaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }
  @Override
  //关闭读和写的数据库
  public void close(){
    read.close();
    write.close();
  }
  @Override
  public void onCreate(SQLiteDatabase db) {
    // flag is a text column holding the strings "true" or "false", not a boolean; getNew and
    // setReadTrue compare against those exact strings.
    String sql = "CREATE TABLE "+TABLENAME+" ("+ID+" INTEGER primary key autoincrement, "+MYUSERID+" INTEGER,"+MESSAGEID+" INTEGER,"+ANOTHERUSERID+" INTEGER, "+ANOTHERUSERNAME+" text,"+ORIENTATION+" text, "+CREATETIME+" INTEGER,"+TEXT+" text,"+IMAGEPATH+" text,"+FLAG+" text);";
    db.execSQL(sql);
  }
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
    // Any version change discards every stored message and rebuilds an empty table, so raising
    // DATABASE_VERSION erases local history.
    String sql = "DROP TABLE IF EXISTS "+TABLENAME;
    db.execSQL(sql);
    onCreate(db);
  }

  //  插上条消息，有可能是别人发来的消息，有些可能是自己发送的消息
  public long insert(int myuserid , int messageid , int anotheruserid ,String anotherusername ,String orientation ,long createtime , String text ,String imagepath) {
    // Reassigned on each call because the helper may have been closed since; the handle stays open
    // for the reads that follow until the caller closes the helper.
    write = this.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put(MYUSERID, myuserid);
    cv.put(MESSAGEID, messageid);
    cv.put(ANOTHERUSERID, anotheruserid);
    cv.put(ANOTHERUSERNAME, anotherusername);
    cv.put(ORIENTATION, orientation);
    cv.put(CREATETIME, createtime);
    cv.put(TEXT, text);
    cv.put(IMAGEPATH, imagepath);
    // New rows start as "false", which both getNew overloads count.
    cv.put(FLAG, "false");
    long row = write.insert(TABLENAME, null, cv);
    return row;
  }
  //把我的消息插入到本地数据库（标记为未读）
  public long insertMyLocalMessage(int myuserid , int messageid , int anotheruserid ,String anotherusername ,String orientation ,long createtime , String text ,String imagepath) {
    write = this.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put(MYUSERID, myuserid);
    cv.put(MESSAGEID, messageid);
    cv.put(ANOTHERUSERID, anotheruserid);
    cv.put(ANOTHERUSERNAME, anotherusername);
    cv.put(ORIENTATION, orientation);
    cv.put(CREATETIME, createtime);
    cv.put(TEXT, text);
    cv.put(IMAGEPATH, imagepath);
    cv.put(FLAG, "false");
    long row = write.insert(TABLENAME, null, cv);
    return row;
  }
  //把我的消息插入到本地数据库（标记为已读）
  public long insertMyMessage(int myuserid , int messageid , int anotheruserid ,String anotherusername ,String orientation ,long createtime , String text ,String imagepath) {
    write = this.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put(MYUSERID, myuserid);
    cv.put(MESSAGEID, messageid);
    cv.put(ANOTHERUSERID, anotheruserid);
    cv.put(ANOTHERUSERNAME, anotherusername);
    cv.put(ORIENTATION, orientation);
    cv.put(CREATETIME, createtime);
    cv.put(TEXT, text);
    cv.put(IMAGEPATH, imagepath);
    // Unlike the two methods above, this row starts as "true", so getNew does not count it.
    cv.put(FLAG, "true");
    long row = write.insert(TABLENAME, null, cv);
    return row;
  }
  //删除全部数据
  public void delete(){
    // Removes every row for every contact through the shared write handle.
    write.delete(TABLENAME, null, null);
  }
  //  查询每个联系人最新的一条消息
  public Cursor select_flag_false(){
    // The join is on messageId alone: it returns rows whose messageId equals the largest messageId
    // of some contact, with no filter on flag. For example, if contact 5 has messageIds 3 and 9
    // and contact 7 has 4, it returns the rows with messageIds 9 and 4.
    Cursor cursor = read.rawQuery("select m.* from messages_table m  inner join (select anotherUserId,max(messageId) maxid from messages_table   group by anotherUserId) a on a.maxid=m.messageId",null);
    return cursor;
  }
  
  public Cursor select_maxMessageId(int max){
    // The int is bound as its decimal string; zero or several rows may match, since the schema
    // does not make messageId unique.
    Cursor cursor = read.rawQuery(" select  * from  messages_table where messageId = ?",new String[] { max + "" });
    return cursor;
  }
  
  /**
   * 根据id返回跟某个人的聊天信息
   * @param id 另一个用户的id
   * @return 当前用户跟另一个用户的记录
   */
  public Cursor findMessageById(int id){
    // Rows come back in ascending messageId order.
    Cursor cursor = read.rawQuery("select * from messages_table  where anotherUserId = ? order by messageId asc",new String[]{ id+""});
    return cursor;
  }

  public int getSum(int userId){
    // Counts by loading the matching rows into a cursor and reading its size, then closes it; a
    // contact with no rows gives 0.
    Cursor cursor = read.rawQuery("select * from messages_table where anotherUserId =?",new String[] { userId + "" });
    int sum = cursor.getCount();
    cursor.close();
    return sum;
  }
  public int getNew(int userId){
    Cursor cursor = read.rawQuery(" select * from messages_table where flag = ? and anotherUserId =? ", new String[]{"false",""+userId});
    int sum = cursor.getCount();
    cursor.close();
    return sum;
  }
  
  public int getNew(){
	  Cursor cursor = read.rawQuery("select * from messages_table where flag =?", new String[]{"false"});
	    int sum = cursor.getCount();
	    cursor.close();
	    return sum;
  }
  
  public Cursor getMaxMessageId(){//不管是谁的，都找到最大的ID
      // Yields a one-row cursor whose single column is the largest messageId over all contacts; on
      // an empty table that row still exists with a NULL value.
      Cursor cursor = read.query(TABLENAME, new String[]{"max("+MESSAGEID+")"}, null, null, null, null, null);
      return cursor;
  }
  public Cursor getMaxMessageId(int anotherUserId){//找到某个人最大的messageId
    // Same single-column result limited to one contact; a contact with no messages gives one row
    // holding NULL.
    Cursor cursor = read.rawQuery("select  max(" + MESSAGEID +") from  messages_table where anotherUserId = ?",
        new String[] { "" + anotherUserId });
    return cursor;
}
  public int setReadTrue(int messageId ,int anotherUserId){//把某人不超过messageId的信息设置为已读状态
      ContentValues cv = new ContentValues();  
      cv.put(FLAG, "true");
      // Marks every row of that contact with messageId at or below the given one, and returns how
      // many rows changed. For example, messageId 9 for contact 5 turns rows 3 and 9 to "true" and
      // returns 2, whatever they held before.
      int result = write.update(TABLENAME, cv, "messageId <=? and anotherUserId =?", new String[]{ messageId+"",anotherUserId+""});  
      Log.e("fffffffffffffffffffff+",result+"");
      return result;
  }
}
