/*
 * Describes one transaction: id, date-time text, type and status ids, plus one slot per kind of
 * detail (cashback, wallet transfer, refund, spending, spending passthrough, top-up, transfer,
 * withdrawal). Every field carries GsonExclusionDeserializer. The constructor sets both ids to -1,
 * so an object nobody has filled reports -1 for them instead of 0, and the detail slots start
 * null. Nothing in the class links the type id to which detail slot is filled, so callers must
 * choose the detail themselves and expect the others to be null.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;

public class TransactionDAO {

    @GsonExclusionDeserializer
    private CashbackDetailDAO cashbackDetail;
    /**
     * The p2p slot is typed WalletTransferDetailDAO, separate from the transferDetail slot below,
     * so the two kinds are read through different getters.
     */
    @GsonExclusionDeserializer
    private WalletTransferDetailDAO p2pDetail;
    @GsonExclusionDeserializer
    private RefundDetailDAO refundDetail;
    @GsonExclusionDeserializer
    private SpendingDetailDAO spendingDetail;
    @GsonExclusionDeserializer
    private SpendingPassthroughDetailDAO spendingPassthroughDetail;
    @GsonExclusionDeserializer
    private TopUpDetailDAO topUpDetail;
    /**
     * Date and time are kept as an unparsed string.
     */
    @GsonExclusionDeserializer
    private String transactionDateTime;
    @GsonExclusionDeserializer
    private String transactionId;
    @GsonExclusionDeserializer
    private int transactionStatusId;
    @GsonExclusionDeserializer
    private int transactionTypeId;
    @GsonExclusionDeserializer
    private TransferDetailDAO transferDetail;
    @GsonExclusionDeserializer
    private WithdrawalDetailDAO withdrawalDetail;


    public TransactionDAO() {
        initDefaults();
    }

    /**
     * Both ids start at -1, e.g. a new TransactionDAO returns -1 from getTransactionTypeId until
     * setTransactionTypeId is called; checks for an unset id should compare with -1, not 0.
     */
    private void initDefaults() {
        transactionStatusId = -1;
        transactionTypeId = -1;
    }

    public CashbackDetailDAO getCashbackDetail() {
        return cashbackDetail;
    }

    public WalletTransferDetailDAO getP2pDetail() {
        return p2pDetail;
    }

    public RefundDetailDAO getRefundDetail() {
        return refundDetail;
    }

    public SpendingDetailDAO getSpendingDetail() {
        return spendingDetail;
    }

    public SpendingPassthroughDetailDAO getSpendingPassthroughDetail() {
        return spendingPassthroughDetail;
    }

    public TopUpDetailDAO getTopUpDetail() {
        return topUpDetail;
    }

    public String getTransactionDateTime() {
        return transactionDateTime;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public int getTransactionStatusId() {
        return transactionStatusId;
    }

    public int getTransactionTypeId() {
        return transactionTypeId;
    }

    public TransferDetailDAO getTransferDetail() {
        return transferDetail;
    }

    public WithdrawalDetailDAO getWithdrawalDetail() {
        return withdrawalDetail;
    }

    public void setCashbackDetail(CashbackDetailDAO cashbackDetail) {
        this.cashbackDetail = cashbackDetail;
    }

    public void setP2pDetail(WalletTransferDetailDAO p2pDetail) {
        this.p2pDetail = p2pDetail;
    }

    public void setRefundDetail(RefundDetailDAO refundDetail) {
        this.refundDetail = refundDetail;
    }

    public void setSpendingDetail(SpendingDetailDAO spendingDetail) {
        this.spendingDetail = spendingDetail;
    }

    public void setSpendingPassthroughDetail(SpendingPassthroughDetailDAO spendingPassthroughDetail) {
        this.spendingPassthroughDetail = spendingPassthroughDetail;
    }

    public void setTopUpDetail(TopUpDetailDAO topUpDetail) {
        this.topUpDetail = topUpDetail;
    }

    public void setTransactionDateTime(String transactionDateTime) {
        this.transactionDateTime = transactionDateTime;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionStatusId(int transactionStatusId) {
        this.transactionStatusId = transactionStatusId;
    }

    public void setTransactionTypeId(int transactionTypeId) {
        this.transactionTypeId = transactionTypeId;
    }

    public void setTransferDetail(TransferDetailDAO transferDetail) {
        this.transferDetail = transferDetail;
    }

    public void setWithdrawalDetail(WithdrawalDetailDAO withdrawalDetail) {
        this.withdrawalDetail = withdrawalDetail;
    }
}
