/*
 * Callback contract for a person-list load: refresh and error states, the loaded list with its
 * department flag, appended people, completion, and a more-results flag.
 */
package contacts.callback;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public interface PersonListListener {
    /** 展示刷新状态 */
    void showRefreshing();
    /** 展示错误信息 */
    void showError(String error);

    void onPersonsLoaded(List<PersonDetail> personList, boolean isMyDepartment);
    /** 加载完成状态 */
    void onLoadComplete();
    /** 人员追加处理 */
    void onPersonsAppended(List<PersonDetail> personList);

    void setHasMore(boolean hasMore);
}
