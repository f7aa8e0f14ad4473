// Stand-in for the receipt platform's receipt info service; the handlers call none of its members.
package kd.ebg.receipt.common.framework.services.receipt;

public class EBCReceiptInfoJsonService {
}
