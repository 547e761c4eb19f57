/*
 * Model of the WalletTransferModel type holding a list of peer-to-peer transfer details and the
 * selected wallet card, with a plain getter and setter for each. Neither field carries a Gson
 * annotation, and there is no initDefaults, so both start null.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import java.util.List;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletTransferDetailDAO;

public class WalletTransferModelDAO extends BaseModelDAO {

    private List<WalletTransferDetailDAO> p2pList;
    private WalletCardDAO selectedWalletCard;

    public WalletTransferModelDAO() {
        super(ServiceEndpoints.ModelType.WalletTransferModel.toString());
    }

    public List<WalletTransferDetailDAO> getP2pList() {
        return this.p2pList;
    }

    public WalletCardDAO getSelectedWalletCard() {
        return this.selectedWalletCard;
    }

    /**
     * Keeps the caller's list reference, so changes made to it later are visible through
     * getP2pList.
     */
    public void setP2pList(final List<WalletTransferDetailDAO> p2pList) {
        this.p2pList = p2pList;
    }

    public void setSelectedWalletCard(final WalletCardDAO selectedWalletCard) {
        this.selectedWalletCard = selectedWalletCard;
    }
}
