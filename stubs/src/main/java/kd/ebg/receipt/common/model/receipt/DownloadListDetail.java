// Stand-in for the receipt platform's receipt detail row.
package kd.ebg.receipt.common.model.receipt;

import kd.ebg.receipt.common.constant.UploadStatusEnum;

public class DownloadListDetail {
    private Long id;
    private long refId;
    private String fileName;
    private String fileLink;
    private int uploadFlag = UploadStatusEnum.NOT_UPLOAD.getId();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getRefId() {
        return refId;
    }

    public void setRefId(long refId) {
        this.refId = refId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    public int getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(int uploadFlag) {
        this.uploadFlag = uploadFlag;
    }
}
