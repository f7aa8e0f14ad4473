/*
 * The bank login's settings for this bank, as EBConfigBuilder fills them: whether the new API is
 * on, how the daily zip is pushed (SFTP or API), and where the bank's front server listens.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

public class SPDBDCCommConfig {
    private String is_use_new_api;
    private String pushWay;
    private String host;
    private String port;

    public String getIs_use_new_api() {
        return is_use_new_api;
    }

    public String getPushWay() {
        return pushWay;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }
}
