// The start, in the receipt platform's place: runs one receipt task through both handlers. Arguments: bank login, account, yyyy-MM-dd.
package stub;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class ReceiptTaskRunner {
    public static void main(String[] args) {
        EBContext.getContext().setBankLoginID(args[0]);
        DownloadListTask task = new DownloadListTask();
        task.setAccNo(args[1]);
        task.setTransDate(LocalDate.parse(args[2]));
        SpringContextUtil.getBean(DownloadTaskService.class).save(task);
        BankReceiptFetchListImpl fetchList = new BankReceiptFetchListImpl();
        List<IBankReceiptHandle> handlers = List.of(fetchList, new BankReceiptDownloadImpl());
        try {
            for (TaskStatus status : new TaskStatus[]{TaskStatus.PROCESSING, TaskStatus.DOWNLOADING}) {
                BankReceiptHandleRequest request = new BankReceiptHandleRequest(task.getId(), status.getId(), task.getAccNo(), task.getTransDate(), args[0]);
                IBankReceiptHandle handler = handlers.stream().filter(h -> h.match(request)).findFirst().get();
                System.out.println(handler.getBizCode() + " " + handler.getBizDesc());
                List<DownloadListDetail> details = handler.doBiz(request).getDownloadListDetails();
                for (DownloadListDetail detail : details) {
                    if (status == TaskStatus.PROCESSING) {
                        detail.setRefId(task.getId());
                        SpringContextUtil.getBean(DownloadListDetailService.class).save(detail);
                    } else {
                        System.out.println(detail.getFileName() + " " + detail.getFileLink());
                    }
                }
                if (status == TaskStatus.PROCESSING) {
                    System.out.println("isBreak: " + fetchList.isBreak());
                }
            }
        } catch (ReceiptException e) {
            System.out.println(e.getMessage());
        }
    }
}
