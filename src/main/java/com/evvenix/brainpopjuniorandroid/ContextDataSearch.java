/*
 * Search context entry that records an optional field and keyword, each copied into a new String,
 * and logs whichever are non-null both when they are set and when the entry is logged.
 */
package com.evvenix.brainpopjuniorandroid;

public class ContextDataSearch extends ContextData {

    public String searchField = null;
    public String searchKeyword = null;

    ContextDataSearch(String screen) {
        super(screen);
    }

    public void setSearchData(String field, String keyword){
     // Passing null for either argument clears that value rather than keeping the old one.
     searchField = field == null ? null : new String(field);
     searchKeyword = keyword != null ? new String(keyword) : null;
        if(searchField != null)
            Logger.write("AppHistory", "setting searchField = " + searchField + ".");

        if(searchKeyword != null)
            Logger.write("AppHistory", "setting searchKeyword = " + searchKeyword + ".");
    }

    @Override
    public void log(){
        super.log();

        if(searchField != null)
            Logger.write("AppHistory", "searchField = " + searchField + ".");

        if(searchKeyword != null)
            Logger.write("AppHistory", "searchKeyword = " + searchKeyword + ".");
    }

}
