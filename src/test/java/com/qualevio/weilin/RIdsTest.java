/*
 * Reads the R.java that aapt wrote under target/aapt. For each int field of each nested class, it
 * loads the same field of the kept R class by reflection and compares the two values.
 */
package com.qualevio.weilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every id that aapt gives a resource is the one the hand-kept R.java names. */
public class RIdsTest {
	@Test
	public void aaptIdsMatchHandKeptR() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get("target/aapt/R.java")), StandardCharsets.UTF_8);
		// [^}]* stops at the first closing brace, which is enough for classes that hold only int
		// fields.
		Matcher type = Pattern.compile("static final class (\\w+) \\{([^}]*)\\}").matcher(generated);
		int checked = 0;
		while (type.find()) {
			if (type.group(1).equals("styleable")) {
				continue;
			}
			Class<?> kept = Class.forName("com.qualevio.weilin.R$" + type.group(1));
			Matcher field = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
			while (field.find()) {
				int value = kept.getField(field.group(1)).getInt(null);
				assertEquals(type.group(1) + "." + field.group(1), Integer.decode(field.group(2)).intValue(), value);
				checked++;
			}
		}
		// Keeps a pattern that matches nothing from passing with zero comparisons.
		assertTrue(checked > 200);
	}
}
