/*
 * Numbers each step of a route line and describes it in a plain TextView row. The mode given at
 * construction decides how a step reads, and setItems supplies the raw list of steps. describe
 * builds the text from the step's distance, formatted by CommonUtils, and for a transit bus step
 * from the bus line's title.
 */
package net.teldemex.tg.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.useche.www.R;

import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.List;

import net.teldemex.tg.common.util.CommonUtils;

/**
 * The steps of one route line, one row each. Mode 0 is transit, 1 driving and 2 walking. The list
 * is raw (a line's getAllStep()), so each item is read as a RouteStep.
 */
public class RouteStepAdapter extends BaseAdapter {

	private Context context;
	private int mode;
	/**
	 * A raw List that is null until setItems runs, which getCount treats as empty. Every element
	 * must be a RouteStep, or the cast in getView fails.
	 */
	private List mList;

	public RouteStepAdapter(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	/**
	 * This does not notify the list. Callers must call notifyDataSetChanged afterwards.
	 */
	public void setItems(List list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of route_step_item must be a TextView, since both recycled and newly inflated
		// rows are cast to one.
		TextView row = (TextView) convertView;
		if (row == null) {
			// Inflated with the parent and false, so the layout root's params apply but the row is
			// not attached here; the list attaches it.
			row = (TextView) LayoutInflater.from(context).inflate(
					R.layout.route_step_item, parent, false);
		}
		// Numbering starts at 1: position 0 reads "1. " followed by the step text.
		row.setText((position + 1) + ". " + describe((RouteStep) mList.get(position)));
		return row;
	}

	/**
	 * A bus step names its line; any other step tells how far to walk or drive.
	 */
	private String describe(RouteStep step) {
		String distance = CommonUtils.formatDistance(step.getDistance());
		// In transit mode a bus-line step that has vehicle info reads as riding that line plus the
		// distance; any other transit step, including walking between stops, reads as walking.
		if (mode == 0 && step instanceof TransitRouteLine.TransitStep) {
			TransitRouteLine.TransitStep transitStep = (TransitRouteLine.TransitStep) step;
			if (transitStep.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE
					&& transitStep.getVehicleInfo() != null) {
				return "乘坐" + transitStep.getVehicleInfo().getTitle() + "，" + distance;
			}
			return "步行" + distance;
		}
		// Mode 1 reads as driving; any other mode, and a mode 0 step that is not a TransitStep,
		// reads as walking.
		return (mode == 1 ? "驾车" : "步行") + distance;
	}
}
