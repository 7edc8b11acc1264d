/*
 * Lists selected phone contacts as rows with an avatar and a name. getView inflates a row only
 * when no recycled view is given and keeps its two views in a PersonViewHolder stored as the tag.
 * Each bind loads the avatar from the person's photo URL passed through ImageLoader.getSizedUrl
 * and sets the name. The list is held by reference, so changes appear after notifyDataSetChanged.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.PhonePeople;
import com.tongwei.yzj.R;

import java.util.List;

import w9.ImageLoader;

public class SelectedPersonAdapter extends BaseAdapter {

  private Context context;
  private List<PhonePeople> people;
  private LayoutInflater inflater;

  public SelectedPersonAdapter(Context context, List<PhonePeople> people) {
    this.context = context;
    this.people = people;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public View getView(int position, View view, ViewGroup viewGroup) {
    PersonViewHolder viewHolder = null;
    if (view == null) {
      view = LayoutInflater.from(context).inflate(R.layout.act_selected_person_item, null);
      viewHolder = new PersonViewHolder(view);
      // The stored holder is read back for recycled rows, so findViewById runs only once per
      // inflated row.
      view.setTag(viewHolder);
    } else {
      viewHolder = (PersonViewHolder) view.getTag();
    }
    PhonePeople person = people.get(position);
    ImageLoader.loadAvatar(context,
            ImageLoader.getSizedUrl(person.photourl, 180), viewHolder.avatar);
    viewHolder.nameText.setText(person.getName());
    return view;
  }

  @Override
  public int getCount() {
    return people.size();
  }

  @Override
  public Object getItem(int position) {
    return people.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position serves as the id, so ids shift when the list is reordered.
    return position;
  }

  class PersonViewHolder {
    ImageView avatar;
    TextView nameText;

    public PersonViewHolder(View view) {
      avatar = view.findViewById(R.id.iv_user_avatar);
      nameText = view.findViewById(R.id.tv_user_name);
    }

  }

}
