/*
 * Gson-mapped response holding a plain list of category name strings.
 */
package my.aj.mykaddiscover.android.model;

import java.util.List;

public class MssOnlineStoreCategoryDTO extends StatusDTO implements DTO {
    public List<String> categories;
}
