package english.bike.navi.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import english.bike.navi.R;
import english.bike.navi.place.Place;
import com.evdavex.adapter.ImageAdapter;
import com.evdavex.utils.ViewFinder;

import java.util.ArrayList;

//class of adapter for saved searches
public class HistoryAdapter
  extends ImageAdapter
{
    //constructor
  public HistoryAdapter(Context context, ArrayList<Place> places)
  {
    // Rows use list_item_history, and items holds Place objects.
    super(context, R.layout.list_item_history, places);
  }
  //get view based on position
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
      //get layout
    if (convertView == null)
      convertView = inflater.inflate(R.layout.list_item_history, parent, false);
    // A row is inflated only when no recycled view is passed in.
    TextView placeTxt = (TextView) ViewFinder.findViewCached(convertView, R.id.name);
    // Each row shows start place then end place, e.g. "Home --> Boston".
    placeTxt.setText(((Place) this.items.get(position)).getStartPlace()+" --> "+((Place)this.items.get(position)).getEndPlace());
    return convertView;
  }
}
