/*
 * Tracks a back-and-forward history of screen contexts in a singleton list. historyIndex counts
 * the entries up to and including the current one, so the current entry sits at historyIndex - 1
 * and 0 means there is none. Adding an entry discards everything after the current position and
 * then appends. The list is trimmed from the front once it reaches MAX_HISTORY_SIZE, and the index
 * is shifted to stay on the same entry. goBack and goForward only move the index; callers read the
 * neighbouring entries through the get methods.
 */
package com.evvenix.brainpopjuniorandroid;

import java.util.ArrayList;

public class HistoryManager
{
  private final ArrayList<ContextData> historyStack = new ArrayList<ContextData>();
  private static HistoryManager instance = null;
  
  public int historyIndex = 0;    
  /**
   * A value of -1 turns off trimming in addToHistory.
   */
  public static int MAX_HISTORY_SIZE = 50;

  public void replaceCurrentHistoryWith( ContextData cd )
  {
	if (historyIndex-1 >= historyStack.size())	  
	  return;
    // With no current entry, the history restarts with cd as its only element.
    if (historyIndex-1 < 0)
    {
      historyStack.clear();
      historyStack.add(cd);      
      historyIndex = 1;
    }
    else 
    {
      historyStack.remove(historyIndex-1);
      historyStack.add(historyIndex-1, cd);  
    }
  }  
  
  public ContextData getCurrentItem()
  {
    if (historyStack.isEmpty())
      return null;
    if (historyIndex == 0)
      return null;
    return historyStack.get(historyIndex-1);
  }
  
  public void clear()
  {
    historyStack.clear();
    historyIndex = 0;
  }
  
  public int historySize()
  {
    return historyStack.size();
  }
  
  public static HistoryManager getInstance()
  {    
    if (instance == null)
      instance = new HistoryManager();
    return instance;
  }
  
  public void addToHistory( ContextData contextData )
  {
    int count = historyStack.size();
        
    // throw away all future items!
    if (historyIndex < count)
    {
      // With 5 entries and index 2, this removes entries 4, 3 and 2, keeping 0 and 1; the new
      // entry then lands at 2 and the index becomes 3.
      for (int i = count-1; i > historyIndex-1; i--)
      {
        historyStack.remove(i);
        Logger.write("BwainPOPHistory", "removed history item at index " + i + ".");
      }
    }
    
    historyStack.add(contextData);
    historyIndex++;
    
    Logger.write("BwainPOPHistory", "adding screen to stack (new size = " + historySize() + ") with following data:");
    contextData.log();
    
    // The check uses >=, so after trimming the list holds at most MAX_HISTORY_SIZE - 1 entries:
    // reaching 50 drops the oldest and leaves 49.
    if (historyStack.size() >= MAX_HISTORY_SIZE && MAX_HISTORY_SIZE != -1)
    {
      Logger.write("BwainPOPHistory", "now removing first item from history, reached max size = " + MAX_HISTORY_SIZE);      
      historyStack.remove(0);
      historyIndex--;
    }    
  }
  
  public void removePreviousHistory()
  {
    if (historyStack.size() < 2)
      return;
    if (historyIndex < 2)
    {
      Logger.write("BwainPOPHistory", "no previous context to return.");
      return;
    }      
    // Removes the entry just before the current one; the current entry shifts down a slot, so the
    // index drops by one to keep pointing at it.
    historyStack.remove(historyIndex-2);
    historyIndex--;
  }
  
  public ContextData getPreviousContextData()
  {
	if (historyStack.size() < 2)
	  return null;  
    if (historyIndex < 2)
    {
      Logger.write("BwainPOPHistory", "no previous context to return.");
      return null;
    }      
      
    Logger.write("BwainPOPHistory", "returning previous context data at " + (historyIndex-2) + ".");
        
    // The current entry is at historyIndex - 1, so the previous one is at historyIndex - 2.
    return historyStack.get(historyIndex-2);
  }
  
  public ContextData getBeforePreviousContextData()
  {    
	if (historyStack.size() < 3)
      return null;
    if (historyIndex < 3)
    {
      Logger.write("BwainPOPHistory", "no previous context to return.");
      return null;
    }      

    Logger.write("BwainPOPHistory", "returning previous context data at " + (historyIndex-3) + ".");
    return historyStack.get(historyIndex-3);
  }
  
  public ContextData getNextContextData()
  {  
    int size = historyStack.size();
    if (historyIndex >= size || historyIndex < 0)
    {
      Logger.write("BwainPOPHistory", "no next context to return.");
      return null;
    }      
      
    Logger.write("BwainPOPHistory", "returning next context data at " + (historyIndex) + ".");
    
    // The entry after the current one is at historyIndex itself.
    return historyStack.get(historyIndex);
  }
  
  public void popFromStack()
  {
    int size = historyStack.size();
    // Removes the last element without changing historyIndex.
    historyStack.remove(size-1);
    Logger.write("BwainPOPHistory", "poppoing item from stack. new stack size = " + historySize());
  }
  
  public void goBack()
  { 
    historyIndex--;
    Logger.write("BwainPOPHistory", "moving one down in history (new historyIndex = " + historyIndex + ").");        
  }
  
  public void goForward()
  {
    int size = historyStack.size();
    if (historyIndex == size)
      return;
    
    historyIndex++;
    Logger.write("BwainPOPHistory", "moving one up in history (new historyIndex = " + historyIndex + ").");
  }  
  
  HistoryManager()
  {
    // nothing to do yet
  }
}
