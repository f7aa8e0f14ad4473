/*
 * Drives the bank's two receipt handlers: fetch-list, which takes PROCESSING tasks, and download,
 * which takes DOWNLOADING ones. A local front server answers from sample files under a shared temp
 * folder, while an SFTP server, a proxy folder and a zip already in the backup folder stand for
 * the other ways the daily zip arrives. Each test makes its own bank login, whose properties file
 * picks the route, runs doBiz, then checks the returned details, what stays in the detail store
 * and the files written. task() sets the login in the shared EBContext that request() later reads,
 * so they must run in that order.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import static kd.ebg.receipt.business.receipt.entity.TaskStatus.DOWNLOADING;
import static kd.ebg.receipt.business.receipt.entity.TaskStatus.PROCESSING;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import stub.BankFrontServer;

class BankReceiptHandlersTest {
    static final String ACC = "95200078801300000003";
    /**
     * Sample day folder holding DY47.json, A1.pdf and A2.pdf; its name is PAST written as
     * yyyyMMdd, so PAST tasks see copies of exactly these files.
     */
    static final Path SAMPLE = Path.of("stubs/data", ACC, "20261201");
    static final LocalDate PAST = LocalDate.of(2026, 12, 1), TODAY = LocalDate.now();
    /**
     * One temp folder for the whole class, because startFront is static and the front data,
     * property files, storage and proxy folders all live under it; files written by one test stay
     * there for the next.
     */
    @TempDir
    static Path dir;
    static int frontPort;
    final BankReceiptFetchListImpl fetchList = new BankReceiptFetchListImpl();
    final BankReceiptDownloadImpl download = new BankReceiptDownloadImpl();
    /**
     * The tests read this store to see which details the handlers kept or deleted.
     */
    final DownloadListDetailService details = SpringContextUtil.getBean(DownloadListDetailService.class);

    /**
     * Must run before any handler reads settings: the three system properties point the config
     * builder, file storage and proxy stubs at folders under the temp folder.
     */
    @BeforeAll
    static void startFront() throws IOException {
        System.setProperty("ebg.config.dir", dir.toString());
        System.setProperty("ebg.storage.dir", dir.resolve("storage").toString());
        System.setProperty("ebg.proxy.dir", dir.resolve("proxy").toString());
        // The front gets data for PAST and TODAY only, laid out as data/<account>/<yyyyMMdd>; any
        // other day, such as the day before PAST, has no folder, which zipRouteErrors relies on.
        for (LocalDate date : List.of(PAST, TODAY)) {
            Path day = Files.createDirectories(dir.resolve("data").resolve(ACC).resolve(LocalDateUtil.formatDate(date)));
            for (String file : List.of("DY47.json", "A1.pdf", "A2.pdf")) {
                Files.copy(SAMPLE.resolve(file), day.resolve(file));
            }
        }
        // The port is read back from the started server's address and written into each login's
        // properties.
        frontPort = BankFrontServer.start(dir.resolve("data").toFile(), 0).getAddress().getPort();
    }

    /**
     * The defaults route to the front over the old API with pushWay=API; extra settings are
     * appended after them, and since Properties keeps the last value of a repeated key, "port=1"
     * or "pushWay=SFTP" replaces the default. The same file also feeds the SFTP settings, which
     * the config builder fills by field name. Saving the task gives it the id that details refer
     * to.
     */
    static DownloadListTask task(String login, LocalDate date, String... settings) throws IOException {
        EBContext.getContext().setBankLoginID(login);
        Files.writeString(dir.resolve(login + ".properties"), "host=127.0.0.1\nport=" + frontPort + "\nis_use_new_api=false\npushWay=API\n" + String.join("\n", settings));
        DownloadListTask task = new DownloadListTask();
        task.setAccNo(ACC);
        task.setTransDate(date);
        SpringContextUtil.getBean(DownloadTaskService.class).save(task);
        return task;
    }

    /**
     * Takes the login from EBContext, not from the task, so it must follow the task() call for the
     * same login.
     */
    static BankReceiptHandleRequest request(DownloadListTask task, TaskStatus status) {
        return new BankReceiptHandleRequest(task.getId(), status.getId(), ACC, task.getTransDate(), EBContext.getContext().getBankLoginID());
    }

    /**
     * Stands for a detail left by an earlier run: refId ties it to the task and the store assigns
     * its id.
     */
    DownloadListDetail stored(DownloadListTask task, String fileName, String fileLink) {
        DownloadListDetail detail = new DownloadListDetail();
        detail.setRefId(task.getId());
        detail.setFileName(fileName);
        detail.setFileLink(fileLink);
        details.save(detail);
        return detail;
    }

    /**
     * Writes a zip with the single entry B1.pdf, creating parent folders; tests place it as
     * Receipt_<yyyyMMdd>.zip wherever the chosen route reads it.
     */
    static void zip(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
            out.putNextEntry(new ZipEntry("B1.pdf"));
            out.write("receipt B1".getBytes());
        }
    }

    /**
     * Names are sorted so the checks do not depend on the order of zip entries or records.
     */
    List<String> fetchedNames(DownloadListTask task) {
        return fetchList.doBiz(request(task, PROCESSING)).getDownloadListDetails().stream().map(DownloadListDetail::getFileName).sorted().collect(Collectors.toList());
    }

    @Test
    void matchTakesOnlyItsOwnStatus() {
        // Task id, account, date and login play no part in match; only the status does.
        BankReceiptHandleRequest processing = new BankReceiptHandleRequest(1, PROCESSING.getId(), ACC, PAST, "L");
        BankReceiptHandleRequest downloading = new BankReceiptHandleRequest(1, DOWNLOADING.getId(), ACC, PAST, "L");
        assertTrue(fetchList.match(processing));
        assertFalse(fetchList.match(downloading));
        assertTrue(download.match(downloading));
        assertFalse(download.match(processing));
        for (IBankReceiptHandle handler : List.of(fetchList, download)) {
            // Both handlers must answer false for a null request and for a request with no status;
            // a throw would fail the test.
            assertFalse(handler.match(null));
            assertFalse(handler.match(new BankReceiptHandleRequest(1, null, ACC, PAST, "L")));
        }
    }

    @Test
    void dy47RouteComposesOneDetailPerRecord() throws IOException {
        // isBreak starts at false in this thread's running params, so the true checked at the end
        // comes from this run.
        RequestContextUtils.setRunningParam("isBreak", "false");
        // TODAY with the default settings is expected to take the DY47 route.
        DownloadListTask task = task("dy47", TODAY);
        List<DownloadListDetail> result = fetchList.doBiz(request(task, PROCESSING)).getDownloadListDetails();
        String day = LocalDateUtil.formatDate(TODAY);
        // The first record's name has eight '_'-separated parts: account, day, H1, D, 10.00,
        // receipt, day, 1.pdf.
        assertEquals(ACC + "_" + day + "_H1_D_10.00_receipt_" + day + "_1.pdf", result.get(0).getFileName());
        // One detail per record, in record order; each link holds the record's receipt number,
        // here A1 and A2, which the download step later sends to WJ12.
        assertEquals(List.of("A1", "A2"), result.stream().map(DownloadListDetail::getFileLink).collect(Collectors.toList()));
        assertTrue(fetchList.isBreak());
    }

    @Test
    void newApiDeletesStoredDetailsOfSevenPartsOrFewer() throws IOException {
        // With the new API on, stored details are judged by how many '_'-separated parts their
        // name has.
        DownloadListTask task = task("newApi", PAST, "is_use_new_api=true");
        // a_b_c_d_e_f_g.pdf splits into seven parts and must be deleted; a_b_c_d_e_f_g_h.pdf has
        // eight and must stay.
        stored(task, "a_b_c_d_e_f_g.pdf", "A1");
        DownloadListDetail composed = stored(task, "a_b_c_d_e_f_g_h.pdf", "A1");
        // Two details still come back, while the store keeps only the eight-part one.
        assertEquals(2, fetchedNames(task).size());
        assertEquals(List.of(composed), details.selectByRefId(task.getId()));
    }

    @Test
    void zipInBackupFolderIsParsedWithoutFetching() throws IOException {
        // port=1 replaces the front's port, so any front request would fail and a success shows
        // the zip alone was used.
        DownloadListTask task = task("kept", PAST, "port=1");
        // storage/kept/<day> is the backup folder of login kept for that day, where the zip reader
        // looks.
        zip(dir.resolve("storage/kept/20261201/Receipt_20261201.zip"));
        stored(task, "old.pdf", "x");
        assertEquals(List.of("B1.pdf"), fetchedNames(task));
        // The old detail is removed and the zip's details are returned without being stored.
        assertEquals(List.of(), details.selectByRefId(task.getId()));
    }

    @Test
    void zipRouteFetchesTheZipWithWj01() throws IOException {
        // Default settings on PAST take the API route, where WJ01 fetches the day's zip from the
        // front.
        DownloadListTask task = task("wj01", PAST);
        stored(task, "old.pdf", "x");
        assertEquals(List.of("A1.pdf", "A2.pdf"), fetchedNames(task));
        assertEquals(List.of(), details.selectByRefId(task.getId()));
        // The receipt unpacked in the backup folder matches the sample, so the zip was saved there
        // and opened.
        assertEquals(Files.readString(SAMPLE.resolve("A1.pdf")), Files.readString(dir.resolve("storage/wj01/20261201/A1.pdf")));
        // Unlike the DY47 route, this one leaves isBreak false.
        assertFalse(fetchList.isBreak());
    }

    @Test
    void zipRouteFetchesOverSftp() throws IOException {
        // The SFTP server is rooted at the sftp folder, so ftpPath /receipts maps to this zip.
        zip(dir.resolve("sftp/receipts/Receipt_20261201.zip"));
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(dir.resolve("sftp")));
        sshd.start();
        // The server is stopped in finally so a failed assertion does not leave it running for
        // later tests.
        try {
            // pushWay=SFTP with receiptAchieveWay=sftp picks the direct SFTP route; any user name
            // works, since only the password secret is checked.
            DownloadListTask task = task("sftp", PAST, "pushWay=SFTP", "receiptAchieveWay=sftp", "ftpPath=/receipts", "ftpHost=127.0.0.1",
                    "ftpPort=" + sshd.getPort(), "ftpUser=u", "ftpPassword=secret");
            assertEquals(List.of("B1.pdf"), fetchedNames(task));
        } finally {
            sshd.stop();
        }
    }

    @Test
    void zipRouteFetchesThroughTheFrontProxy() throws IOException {
        zip(dir.resolve("proxy/Receipt_20261201.zip"));
        // receiptAchieveWay=bank_login fetches through the front proxy, whose stub copies this zip
        // from the proxy folder into the login's backup folder.
        assertEquals(List.of("B1.pdf"), fetchedNames(task("proxy", PAST, "pushWay=SFTP", "receiptAchieveWay=bank_login")));
    }

    @Test
    void zipRouteErrors() throws IOException {
        // The day before PAST has no zip in the proxy folder, so the list comes out empty and the
        // empty-list error is expected.
        DownloadListTask nothing = task("nothing", PAST.minusDays(1), "pushWay=SFTP", "receiptAchieveWay=bank_login");
        assertEquals("本次任务获取的回单文件列表为空", assertThrows(ReceiptException.class, () -> fetchedNames(nothing)).getMessage());
        // On the API route the front has no data for that day; the expected message wraps the
        // front client's "WJ01: " error under the list-failure prefix.
        DownloadListTask unknownDay = task("unknownDay", PAST.minusDays(1));
        assertTrue(assertThrows(ReceiptException.class, () -> fetchedNames(unknownDay)).getMessage().startsWith("获取回单列表失败：WJ01: "));
    }

    @Test
    void downloadFetchesEachReceiptWithWj12() throws IOException {
        DownloadListTask task = task("wj12", TODAY);
        // n1 links to A1, a receipt the front has for TODAY; n2 and n3 link to X9, which it lacks,
        // and n3 is then marked uploaded.
        DownloadListDetail fetched = stored(task, "n1.pdf", "A1");
        stored(task, "n2.pdf", "X9");
        DownloadListDetail uploaded = stored(task, "n3.pdf", "X9");
        // The flag is set after saving; the store holds this same object, so the store sees the
        // change too.
        uploaded.setUploadFlag(UploadStatusEnum.UPLOAD_SUCCESS.getId());
        // n2, whose fetch fails, is expected to vanish from both the result and the store, while
        // the uploaded n3 stays.
        assertEquals(List.of(fetched, uploaded), download.doBiz(request(task, DOWNLOADING)).getDownloadListDetails());
        assertEquals(List.of(fetched, uploaded), details.selectByRefId(task.getId()));
        String day = LocalDateUtil.formatDate(TODAY);
        // WJ12 saves n1 under storage/SPDB_DC/<account>/<day>, the backup folder kept per account
        // and date.
        assertEquals(Files.readString(SAMPLE.resolve("A1.pdf")), Files.readString(dir.resolve("storage/SPDB_DC/" + ACC + "/" + day + "/n1.pdf")));
        DownloadListTask past = task("wj12", PAST);
        DownloadListDetail missing = stored(past, "n2.pdf", "X9");
        // For a past day, a receipt that cannot be fetched is expected to stay in the result.
        assertEquals(List.of(missing), download.doBiz(request(past, DOWNLOADING)).getDownloadListDetails());
    }
}
