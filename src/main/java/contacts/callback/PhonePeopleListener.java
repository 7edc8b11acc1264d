/*
 * Callback contract for loading phone contacts: a loading on/off state and the loaded list with
 * its department flag.
 */
package contacts.callback;

import com.melvenix.android.domain.PhonePeople;

import java.util.List;

public interface PhonePeopleListener {
    /** 设置加载状态 */
    void setLoading(boolean isLoading);
    /** 展示手机联系人 */
    void onPhonePeopleLoaded(List<PhonePeople> phonePeopleList, boolean isMyDepartment);

}
