/*
 * Handles the download stage of a receipt task for tasks in the downloading state. It loads the
 * task's detail rows and, on the current day or when the new API is enabled, fetches each receipt
 * file through WJ12 into a backup folder for that account and date. Details already marked
 * uploaded pass through untouched. A detail whose download throws is deleted, and the kept details
 * form the success response. Past dates on the old API return the stored details unchanged,
 * because the fetch-list step builds those from the daily zip.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.api.WJ12Impl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;

    /**
     * Looks up both services from the Spring context; doBiz calls this first, so the fields stay
     * null until a task is processed.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        // Only tasks in the DOWNLOADING state are handled; a null request or a missing status is
        // rejected rather than thrown on.
        if (status != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        long taskId = request.getTaskId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLogin = request.getBankLoginId();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        //1查询明细数据
        List<DownloadListDetail> downloadListDetails = this.downloadListDetailService.selectByRefId(taskId);
        //2下载bakPath
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate("SPDB_DC", accNo, transDateStr);
        SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
        // The flag is on only when the config value is exactly the string "true"; null or any
        // other text keeps the old behaviour.
        boolean isUseNewApi = Objects.equals(config.getIs_use_new_api(), "true");
        // Mirrors the branch in the fetch-list step: a past date with the old API means the
        // details came from the daily zip, so nothing is downloaded here.
        if (!request.getTransDate().isEqual(LocalDate.now()) && !isUseNewApi) {//只有过去时候的走压缩包解析
            return BankReceiptHandleResponseEB.success(downloadListDetails);
        }

        List<DownloadListDetail> result = new ArrayList<>(1);

        logger.info("当前位置当日回单DownloadImpl，查询到的detail数量为：" + downloadListDetails.size());
        int count = 1;
        for (DownloadListDetail downloadListDetail : downloadListDetails) {
            // Already uploaded receipts are kept in the result without another WJ12 call.
            if (downloadListDetail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                result.add(downloadListDetail);
                continue;
            }
            try {
                String recieptNo = downloadListDetail.getFileLink();
                String fileName = downloadListDetail.getFileName();
                logger.info("即将下载的第" + count++ + "个回单文件名是" + fileName);
                // The file link holds the acceptNo that the fetch-list step stored from DY47; it
                // is passed here as the receipt number, together with the target folder and the
                // detail's file name.
                WJ12Impl.getInstance().postRequest(request.getAccNo(), transDateStr, bakFilePath, recieptNo, fileName);
                result.add(downloadListDetail);
            } catch (Throwable e) {
                logger.error("回单下载失败，回单号：" + downloadListDetail.getFileLink() + "-异常：" + e.getMessage(), e);
                // Catching Throwable keeps one bad receipt from stopping the loop; the failed
                // detail row is deleted and left out of the result.
                this.downloadListDetailService.deleteById(downloadListDetail.getId());
            }
        }

        return BankReceiptHandleResponseEB.success(result);
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "SPDB_DC_BankReceiptDownload";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("上海浦东发展银行直联版回单文件下载", "BankReceiptDownloadImpl_1", "ebg-receipt-banks-spdb-dc");
    }
}
