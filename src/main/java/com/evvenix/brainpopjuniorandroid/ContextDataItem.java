/*
 * Extends the screen record with the item shown and, for entries on a path to a topic, the unit
 * and subject that were current when the record was made. Items are copied into new Item objects
 * rather than shared with the source.
 */
package com.evvenix.brainpopjuniorandroid;

public class ContextDataItem extends ContextData
{
	/**
	 * Copy constructor. A source without an item or unit leaves that field null.
	 */
	ContextDataItem(ContextDataItem context)
	{
		super(context.screen);
		
		if (context.item != null)
		{
			item = new Item(context.item.name,context.item.iconUrl,context.item.dataUrl);
		}
		if (context.unit != null)
		{
			unit = new Item(context.unit.name,context.unit.iconUrl,context.unit.dataUrl);
		}
		subject   = context.subject;	
		isFeatured = context.isFeatured;
		usesPath  = context.usesPath;
	}
	
	///////////////////////////////////////////////////////////////////
	
	ContextDataItem(String screen,Item item,boolean featured,boolean path)
	{
		super(screen);
	
		if(item != null) 
		{
			// An item tied to a subject (subjectIndex other than -1) is rebuilt from that index
			// alone.
			if (item.subjectIndex == -1)
				this.item = new Item(item.name,item.iconUrl,item.dataUrl);
			else
				this.item   = new Item(item.subjectIndex); 
		}
		else
		{
			this.item = null;
		}
			
		// if this path is on a path to a topic, then save the current unit and subject
		if (path)
		{
			Item unit      = ContentManager.getInstance().content.currentUnit;
			int subject    = ContentManager.getInstance().content.currentSubject;
			
			if (unit != null)
				this.unit = new Item(unit.name,unit.iconUrl,unit.dataUrl);
			else
				this.unit = null;

			if (subject != -1)
				this.subject = subject; 
			else
				this.subject = -1;
		}
		else
		{
			this.unit  = null;
			this.subject = -1;
		}	
		this.isFeatured = featured;
		this.usesPath = path;
	}
	
	///////////////////////////////////////////////////////////////////
	
	public void log() 
	{	
		super.log();
		
		if (item != null)
			Logger.write("BwainPOPHistory", "item = " +  item.name  + ".");
		if (unit != null)
			Logger.write("BwainPOPHistory", "unit = " +  unit.name + ".");
		// subject is an index into content.subjects, so it must still be valid when logging.
		if (subject != -1)
			Logger.write("BwainPOPHistory", "subject = " +  ContentManager.getInstance().content.subjects.get(subject).name  + ".");
	}
	
	///////////////////////////////////////////////////////////////////
	
	public Item item;
	public Item unit;
	public int  subject;
	
	public boolean isFeatured;
	public boolean usesPath;
}
