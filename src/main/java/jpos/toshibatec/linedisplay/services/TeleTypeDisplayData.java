/*
 * Holds one display write as plain values: the text, the row and column it goes to, an integer
 * attribute and, optionally, the Kanji row array it came from. Constructors without an attribute
 * set it to 0. Only the String[] constructor sets the Kanji array, which otherwise stays null.
 */
package jpos.toshibatec.linedisplay.services;


public class TeleTypeDisplayData
{
	private int row;
	private int column;
	private String data;
	private int attribute;
	private String[] kanjiString;

	public TeleTypeDisplayData(int row,int column,String data)
	{
		this.row = row;
		this.column = column;
		this.data = data;
		attribute = 0;
	}

	public TeleTypeDisplayData(int row,int column,String data,int attr)
	{
		this.row = row;
		this.column = column;
		this.data = data;
		attribute = attr;
	}

	/**
	 * Keeps the converted Kanji rows that data was taken from; the writer reads row 1 with it.
	 */
	public TeleTypeDisplayData(int row,int column,String data,String[] kanjiString)
	{
		this(row, column, data);
		this.kanjiString = kanjiString;
	}

	public void setDisplayRow(int row){ this.row = row; }

	public int getDisplayRow(){ return( row ); }

	public void setDisplayColumn(int column){ this.column = column; }

	public int getDisplayColumn(){ return( column ); }

	public void setDisplayData(String data){ this.data = data; }

	public String getDisplayData(){ return( data ); }

	public void setDisplayAttribute(int attr){ attribute = attr; }

	public int getDisplayAttribute(){ return( attribute ); }

	/**
	 * Returns the stored array itself, so later changes to it by the caller show up here.
	 */
	public String[] getDisplayKanjiString(){ return( kanjiString ); }
}
