// Stand-in for rentara's viewlibrary (not served): the data of one table cell.
package com.rentara.viewlibrary.view.customcell;

public class CellBaseBean {
}
