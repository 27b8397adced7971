/*
 * Holds one table reference with its name and alias, plus a uri derived from the rest of the name
 * when the name begins with REST in any case.
 */
package com.fenvenex.utilities.sqlparser;

public class SqlStatementTable {
    String name;    // Table Name
    String alias;
    String uri;
    
    public SqlStatementTable(String name, String alias) {
        this.name = name;
        this.alias = alias;
        
        // REST-prefixed names map to a uri, underscores becoming slashes
        if ( name.toUpperCase().startsWith("REST")) {
            uri = this.name.substring("REST".length());
            uri = uri.replace("_","/");
            if ( uri.startsWith("/")) {
                uri = uri.substring(1);
            }
        }        
    }

    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
        
        // A new name without the REST prefix leaves uri at its earlier value.
        if ( name.toUpperCase().startsWith("REST")) {
            uri = this.name.substring("REST".length());
            uri = uri.replace("_","/");
            if ( uri.startsWith("/")) {
                uri = uri.substring(1);
            }
        }
    }

    public String getUri() {
        return uri;
    }

   
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

      
    
}
