/*
 * Paged merchant-list model; it extends SSResponseVO for walletId. It holds paging values (items
 * per page, page number, search text) next to a merchant category list and a loadMoreAvailable
 * flag.
 */
package my.com.elnefen.SSMobileWalletSDK.vo.modelVo;

import java.io.Serializable;
import java.util.List;

import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSMerchantCategoryVO;

public class SSMerchantListModelVO extends SSResponseVO implements Serializable {
    /**
     * Both ints read 0 until set; this class fixes no starting page number and does no bounds
     * check.
     */
    private int itemsPerPage;
    private int pagingNo;
    private String searchString;
    private boolean loadMoreAvailable;
    /**
     * Returned by reference, not copied, and null until set.
     */
    private List<SSMerchantCategoryVO> supportedMerchantCategoryList;

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public int getPagingNo() {
        return pagingNo;
    }

    public void setPagingNo(int pagingNo) {
        this.pagingNo = pagingNo;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public boolean isLoadMoreAvailable() {
        return loadMoreAvailable;
    }

    public void setLoadMoreAvailable(boolean loadMoreAvailable) {
        this.loadMoreAvailable = loadMoreAvailable;
    }

    public List<SSMerchantCategoryVO> getSupportedMerchantCategoryList() {
        return supportedMerchantCategoryList;
    }

    public void setSupportedMerchantCategoryList(List<SSMerchantCategoryVO> supportedMerchantCategoryList) {
        this.supportedMerchantCategoryList = supportedMerchantCategoryList;
    }
}
