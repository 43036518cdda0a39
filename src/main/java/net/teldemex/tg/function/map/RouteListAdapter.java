/*
 * Binds route lines from a map route search into list rows, one row per line, each showing
 * duration and distance. The int mode picks the row style: 0 reads each line as a transit route
 * and shows its bus line titles plus total walking distance, while 1 and 2 show a fixed driving or
 * walking label and hide the walking-distance views. Items are replaced wholesale through
 * setItems, after which the caller must call notifyDataSetChanged for the list to redraw.
 */
package net.teldemex.tg.function.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.useche.www.R;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.List;

import net.teldemex.tg.common.util.CommonUtils;

public class RouteListAdapter<T extends RouteLine> extends BaseAdapter {

	/**
	 * Raw list whose elements are cast to T when read; it must not be null, since getCount calls
	 * size on it.
	 */
	private List routeLines;

	private int mode = 0;

	private Context context;

	class RouteViewHolder {
		TextView roadText;
		TextView timeText;
		TextView lengthText;
		View lastSeparator;
		TextView walkLengthText;
	}

	@Override
	public Object getItem(int position) {
		return getRouteLine(position);
	}

	public RouteListAdapter(List list, int type, Context context) {
		this.routeLines = list;
		this.mode = type;
		this.context = context;
	}

	public void setItems(List list) {
		this.routeLines = list;
	}

	@Override
	public int getCount() {
		return routeLines.size();
	}

	@SuppressWarnings("unchecked")
	public T getRouteLine(int position) {

		return (T) routeLines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are inflated once and their views are cached in a RouteViewHolder stored as the
		// tag, so recycled rows skip the lookups; every field is rewritten on each bind because a
		// recycled row still holds an earlier row's text.
		if (convertView == null) {
			RouteViewHolder holder = new RouteViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.route_list_item, null);
			holder.roadText = (TextView) convertView.findViewById(R.id.road);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.lengthText = (TextView) convertView.findViewById(R.id.length);
			holder.lastSeparator = convertView
					.findViewById(R.id.lastSeparator);
			holder.walkLengthText = (TextView) convertView
					.findViewById(R.id.walkLength);
			convertView.setTag(holder);
		}

		RouteViewHolder holder = (RouteViewHolder) convertView.getTag();

		holder.timeText.setText(CommonUtils.formatDuration(getRouteLine(position)
				.getDuration()));
		holder.lengthText.setText(CommonUtils.formatDistance(getRouteLine(
				position).getDistance()));

		// 0: 公交, 1: 驾车, 2: 步行
		switch (mode) {
		// Mode 0 requires transit lines, because getAllStep is read as a TransitStep list. Bus
		// step titles are joined with no separator and walking step distances are summed, e.g.
		// walking steps of 300 and 450 give 750 passed to formatDistance. A mode outside 0 to 2
		// matches no case and leaves the road text as it was.
		case 0:
			holder.lastSeparator.setVisibility(View.VISIBLE);
			holder.walkLengthText.setVisibility(View.VISIBLE);
			int walkLength = 0;
			StringBuilder sb = new StringBuilder();
			List<TransitRouteLine.TransitStep> steps = getRouteLine(position)
					.getAllStep();
			for (TransitRouteLine.TransitStep step : steps) {
				if (TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE == step
						.getStepType()) {
					sb.append(step.getVehicleInfo().getTitle());
				} else if (TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING == step
						.getStepType()) {
					walkLength += step.getDistance();
				}
			}

			holder.walkLengthText.setText("步行" + CommonUtils.formatDistance(walkLength));
			holder.roadText.setText(sb.toString());
			break;
		case 1:
			// The separator and walking text are hidden here and shown in mode 0, so visibility is
			// set on every bind rather than once at inflation.
			holder.lastSeparator.setVisibility(View.GONE);
			holder.walkLengthText.setVisibility(View.GONE);
			holder.roadText.setText("驾车路线");
			break;
		case 2:
			holder.lastSeparator.setVisibility(View.GONE);
			holder.walkLengthText.setVisibility(View.GONE);
			holder.roadText.setText("步行路线");
			break;
		}

		return convertView;
	}
}
