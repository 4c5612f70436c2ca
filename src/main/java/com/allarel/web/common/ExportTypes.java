/*
 * String codes for the two export formats, PDF and CSV.
 */
package com.allarel.web.common;

public interface ExportTypes {

    String PDF_TYPE = "pdf";
    String CSV_TYPE = "csv";

}
