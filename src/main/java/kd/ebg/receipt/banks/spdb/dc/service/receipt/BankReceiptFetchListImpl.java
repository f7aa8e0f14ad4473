/*
 * Builds the receipt detail list for a task in the processing state, by one of two routes. For
 * past dates with the old API, it finds the daily zip in the login's backup folder, or fetches it
 * over SFTP, the front proxy or the WJ01 interface as configured. It then parses the zip into
 * details and replaces the task's stored detail rows. Otherwise it calls DY47 for the day's
 * transactions and turns each JSON record into a detail with a composed PDF name, using acceptNo
 * as its link, which the download step later uses. The running parameter "isBreak" records which
 * route ran.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import com.alibaba.fastjson.JSONObject;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.api.DY47Impl;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.api.WJ01Impl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    public DownloadListDetailService downloadListDetailService;
    public DownloadTaskService downloadTaskService;

    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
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
        // Only PROCESSING tasks are handled here; the download step matches DOWNLOADING tasks
        // instead.
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    /**
     * 下载中断状态判断
     */
    public boolean isBreak() {
        //判断 下载文件的状态,进行下一步操作
        if (RequestContextUtils.getRunningParam("isBreak") != null) {
            // Reads the flag set by doBiz: false after the zip route, true after the DY47 route;
            // when it was never set the method returns true.
            return Boolean.parseBoolean(RequestContextUtils.getRunningParam("isBreak"));
        }
        return true;
    }


    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest bankReceiptHandleRequest) {
        init(bankReceiptHandleRequest);
        long taskId = bankReceiptHandleRequest.getTaskId();
        // Account and date come from the stored task, while the branch test below uses the
        // request's date; the task must exist or the next line throws.
        DownloadListTask task = this.downloadTaskService.findById(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);

        String accNo = task.getAccNo();
        // The yyyyMMdd form names the backup subfolder and the zip, and is sent to both WJ01 and
        // DY47.
        String transDate = task.getTransDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        // The login id comes from the current EBContext, not from the request.
        String bankLogin = EBContext.getContext().getBankLoginID();
        SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
        boolean isUseNewApi = Objects.equals(config.getIs_use_new_api(), "true");
        List<DownloadListDetail> downloadListDetails = this.downloadListDetailService.selectByRefId(taskId);
        // A past date with the old API takes the zip route; today's date, or any date once the new
        // API is on, takes the DY47 route.
        if (!bankReceiptHandleRequest.getTransDate().isEqual(LocalDate.now()) && !isUseNewApi) {//只有过去时候的走压缩包解析
            try {
                RequestContextUtils.setRunningParam("isBreak", Boolean.FALSE.toString());

                String bakPath = FileStorageUtil.getFileBakPath(bankLogin) + File.separator + transDate;
                File bakFile = FileCommonUtils.getFileByPath(bakPath);
                boolean downloadFlag = false;
                // The bank's daily zip is expected under this name, for example Receipt_ followed
                // by the yyyyMMdd date and .zip.
                String zipFileName = "Receipt_" + transDate + ".zip";
                File receiptFile = FileCommonUtils.getFileByPath(bakFile + File.separator + zipFileName);
                // A zip already in the backup folder is parsed directly, with no download, and
                // replaces the task's stored details as below.
                if (receiptFile.exists()) {
                    result = FileCommonUtils.getDetailList(task, zipFileName);
                    this.downloadListDetailService.deleteAll(downloadListDetails.stream().map(o -> o.getId()).collect(Collectors.toList()));
                } else {
                    // With pushWay SFTP, receiptAchieveWay chooses between pulling the zip from
                    // the configured SFTP path and asking the front proxy for it; any other value
                    // leaves downloadFlag false.
                    if (config.getPushWay().equals("SFTP")) {//根据SFTP类型判断选取下载类型
                        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
                        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
                            //判断是否需要使用ftp/sftp方式将文件下载到指定的地方
                            downloadFlag = ftpDownload(bakPath, zipFileName, EBGStringUtils.isEmpty(bankFtpProperties.getFtpPath()) ? "/" : bankFtpProperties.getFtpPath());//需要读取配置中的路径
                        } else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {
                            //使用接口的方式作为文件下载的方式
                            downloadFlag = frontProxyDownload(zipFileName, accNo, task.getTransDate());
                        }
                    }
                    // The API route is checked separately. WJ01 returns the name of the zip it
                    // saved, which replaces the expected name and is stored in the request
                    // context. An empty name leaves downloadFlag false.
                    if (config.getPushWay().equals("API")) {
                        logger.info("准备调用WJO1接口获取回单");
                        logger.info("类实例化");
                        zipFileName = WJ01Impl.getInstance().postRequest(accNo, transDate, bakPath);
                        if (StringUtils.isNotEmpty(zipFileName)) {
                            downloadFlag = true;
                            RequestContextUtils.setZipName(zipFileName);
                        }
                        logger.info("准备调用WJO1接口获取回单完成");
                    }
                    // Without a successful download, result stays empty, and the size check below
                    // turns that into an exception.
                    if (downloadFlag) {
                        logger.info("下载文件" + zipFileName + "成功..");
                        result = FileCommonUtils.getDetailList(task, zipFileName);
                        // Once the zip is parsed, the task's earlier detail rows are deleted, so
                        // the returned list replaces them instead of adding duplicates.
                        List<Long> ids = downloadListDetails.stream().map(o -> o.getId()).collect(Collectors.toList());
                        this.downloadListDetailService.deleteAll(ids);
                    }
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
                // Every failure in the zip route, including SFTP errors already wrapped as
                // ReceiptException, is rewrapped with the localized list-fetch message.
                throw new ReceiptException(String.format(ResManager.loadKDString("获取回单列表失败：%s", "BankReceiptFetchListImpl_5", "ebg-receipt-banks-spdb-dc"), e.getMessage()), e);

            }
            // Only the zip route treats an empty list as an error; the DY47 route returns an empty
            // list as success.
            if (result.size() == 0) {
                throw new ReceiptException(ResManager.loadKDString("本次任务获取的回单文件列表为空", "BankReceiptFetchListImpl_2", "ebg-receipt-banks-spdb-dc"));
            }
            return BankReceiptHandleResponseEB.success(result);
        } else {
            //当日请求DY47接口的落库逻辑
            if (isUseNewApi) {
                List<Long> ids = new ArrayList<>(1);
                for (DownloadListDetail detail : downloadListDetails) {
                    String fileName = detail.getFileName();
                    SPDBDCFileParser spdbdcFileParser = new SPDBDCFileParser();
                    spdbdcFileParser.setFileName(fileName);
                    if (spdbdcFileParser.getFileSplitLength() <= 7) {
                        ids.add(detail.getId());
                    }
                }
                if (ids.size() > 0) {
                    this.downloadListDetailService.deleteAll(ids);
                }
            }
            RequestContextUtils.setRunningParam("isBreak", Boolean.TRUE.toString());
            logger.info("准备调用DY47接口发起前置请求");
            try {
                // Each returned string is one JSON record of the day's transactions for the
                // account.
                List<String> sList = DY47Impl.getInstance().postRequest(accNo, transDate);
                logger.info("DY47请求完毕，返回的交易明细数量为：" + sList.size());
                logger.info("DY47返回的json集合：" + sList);

                for (String str : sList) {
                    DownloadListDetail detail = new DownloadListDetail();
                    // fastjson getString returns null for a missing key, and StringBuilder then
                    // writes the text "null" into the file name.
                    JSONObject jsonObject = JSONObject.parseObject(str);
                    String acceptNo = jsonObject.getString("acceptNo");
                    String hostGyno = jsonObject.getString("hostGyno");
                    String transAmount = jsonObject.getString("transAmount");
                    String debitFlag = jsonObject.getString("debitFlag");
                    String subpoenaSeqNo = jsonObject.getString("subpoenaSeqNo");

                    // The name is
                    // accNo_date_hostGyno_debitFlag_transAmount_receipt_date_subpoenaSeqNo.pdf;
                    // for example, hostGyno H1, debitFlag D, amount 10.00 and seq 1 give
                    // accNo_date_H1_D_10.00_receipt_date_1.pdf.
                    StringBuilder fileNameBuilder = new StringBuilder();
                    fileNameBuilder.append(accNo).append("_");
                    fileNameBuilder.append(transDate).append("_");
                    fileNameBuilder.append(hostGyno).append("_");
                    fileNameBuilder.append(debitFlag).append("_");
                    fileNameBuilder.append(transAmount).append("_");
                    fileNameBuilder.append("receipt_");
                    fileNameBuilder.append(transDate);
                    fileNameBuilder.append("_").append(subpoenaSeqNo).append(".pdf");
                    detail.setFileName(fileNameBuilder.toString());
                    // acceptNo becomes the file link that the download step passes to WJ12 as the
                    // receipt number.
                    detail.setFileLink(acceptNo);
                    result.add(detail);
                }
            } catch (Exception e) {
                throw new ReceiptException(String.format(ResManager.loadKDString("当日回单异常：%s。", "BankReceiptFetchListImpl_0", "ebg-receipt-banks-spdb-dc"), e.getMessage()), e);

            }
        }
        return BankReceiptHandleResponseEB.success(result);
    }

    private boolean frontProxyDownload(String orgFileName, String accNo, LocalDate transDate) {
        // Delegates to the shared API utility for this account and date; the returned flag says
        // whether the named zip was fetched.
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
        return bankReceiptApiUtil.downloadReceiptFile(orgFileName);
    }


    /**
     * 通过FTP下载文件到指定目录
     *
     * @param destFolder //下载路径
     * @param orgFileName //下载文件名
     * @param ftpPath //ftp上文件所在path
     */
    private boolean ftpDownload(String destFolder, String orgFileName, String ftpPath) {
        boolean downloadFlag = false;
        ChannelSftp sftp = null;
        try {
            // A channel is only obtained when isAbort reports the current one unusable; if the
            // channel is still null afterwards, it is reported as a connection failure.
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp();
            }
            if (sftp != null) {
                // Lists the remote folder and downloads only an entry whose name equals the
                // expected zip name; with no match the result stays false.
                Vector<ChannelSftp.LsEntry> vector = sftp.ls(ftpPath);
                if (Objects.nonNull(vector) && vector.size() > 0) {
                    for (ChannelSftp.LsEntry file : vector) {
                        if (file.getFilename().equals(orgFileName)) {//已存在目标文件则调用FTP接口进行下载
                            downloadFlag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, orgFileName, destFolder, sftp);
                        }
                    }
                }
            } else {
                throw new ReceiptException(ResManager.loadKDString("sftp连接失败", "BankReceiptFetchListImpl_3", "ebg-receipt-banks-spdb-dc"));
            }
        } catch (Exception e) {
            // Any error, including the connection failure above, is turned into an SFTP error
            // message and rethrown.
            String msg = ErrorMsgUtil.getSFTPErrorMSG("", e.getMessage());
            throw new ReceiptException(msg, e);
        } finally {
            // The channel is closed on every path, whether the download succeeded or failed.
            SFTPUtils.getInstance().close(sftp);
        }
        return downloadFlag;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "SPDB_DC_BankReceiptFetchList";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("获取上海浦东发展银行直联版回单文件列表", "BankReceiptFetchListImpl_4", "ebg-receipt-banks-spdb-dc");
    }
}
