/*
 * Holds a mutable row and column pair for a cursor; the constructor sets both, and each setter
 * replaces one value with no range check.
 */
package jpos.toshibatec.linedisplay.services;

public class CursorPosition {
	
	private int cursorRow;
	private int cursorColumn;
	
	public CursorPosition(int row, int column) {
		cursorRow = row;
		cursorColumn = column;
	}
	public void setCursorRow(int row) {
		cursorRow = row;
	}
	public int getCursorRow() {
		return cursorRow;
	}
	public void setCursorColumn(int column) {
		cursorColumn = column;
	}
	public int getCursorColumn() {
		return cursorColumn;
	}
}
