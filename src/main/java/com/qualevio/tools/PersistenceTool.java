/*
 * Declares an empty class with no fields or methods.
 */
package com.qualevio.tools;

public class PersistenceTool {
}
