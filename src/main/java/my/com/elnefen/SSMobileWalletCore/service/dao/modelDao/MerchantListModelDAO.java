/*
 * Carries one page of a merchant list query. Callers set items per page, page number and a search
 * string. They read back the load more flag and the supported merchant category list, which have
 * no setters and carry the Gson exclusion deserializer mark. MerchantService copies these fields
 * between this class and SSMerchantListModelVO in both directions.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao.modelDao;

import java.util.List;

import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileWalletCore.common.internal.ServiceEndpoints;
import my.com.elnefen.SSMobileWalletCore.service.dao.MerchantCategoryDAO;

public class MerchantListModelDAO extends BaseModelDAO {

    private int itemsPerPage;
    @GsonExclusionDeserializer
    private boolean loadMoreAvailable;
    /**
     * MerchantService compares this against 1, and a value above 1 sets its busy flag.
     */
    private int pagingNo;
    private String searchString;
    @GsonExclusionDeserializer
    private List<MerchantCategoryDAO> supportedMerchantCategoryList;

    public MerchantListModelDAO() {
        super(ServiceEndpoints.ModelType.MerchantListModel.toString());
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public boolean isLoadMoreAvailable() {
        return loadMoreAvailable;
    }

    public int getPagingNo() {
        return pagingNo;
    }

    public void setPagingNo(int pagingNo) {
        this.pagingNo = pagingNo;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public List<MerchantCategoryDAO> getSupportedMerchantCategoryList() {
        return supportedMerchantCategoryList;
    }
}
