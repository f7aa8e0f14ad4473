/*
 * Reads a receipt file name: the names that the fetch-list step composes from DY47 records have
 * eight '_'-separated parts, the receipt files of the daily zip fewer.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

public class SPDBDCFileParser {
    private String fileName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSplitLength() {
        return fileName.split("_").length;
    }
}
