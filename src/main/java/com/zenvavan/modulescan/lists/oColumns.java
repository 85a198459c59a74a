/*
 * Holds a column number and its title, both set once by the constructor.
 */
package com.zenvavan.modulescan.lists;

public class oColumns {

    public int columnnumber;
    public String columntitle;

    public oColumns (int column_number, String column_title){
        columnnumber = column_number;
        columntitle = column_title;
    }
}
