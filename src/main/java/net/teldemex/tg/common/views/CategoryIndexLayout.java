/*
 * Builds a category block: a full-width header showing the category name, then a four-column grid
 * of clickable subcategory cells that open DealActivity. The constructor adds the header as child
 * 0 and then the cells. Each row is filled out with blank cells. With more than twelve
 * subcategories, the twelfth slot becomes a "more" cell that is replaced by the remaining cells
 * when clicked. onMeasure sizes the header and every cell, and onLayout places them in rows from
 * those measured sizes, so it needs the measure pass to have run first.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.DealActivity;
import net.teldemex.tg.service.model.Category;

/**
 * 自定义分类索引Layout
 */
public class CategoryIndexLayout extends ViewGroup {
	/**
	 * Parent category; a cell whose id matches it passes this object, not its own, to
	 * DealActivity.
	 */
	private Category category;
	private int columns = 4;
	/**
	 * Pixel margin around the header and grid; both the header width and the column width subtract
	 * twice this value.
	 */
	private int padding = 20;
	private ArrayList<Category> children;
	private Context context;
	
	public CategoryIndexLayout(Context context,Category category) 
	{
		super(context);
		this.context = context;
		this.category = category;
		
		View categoryLayout = LayoutInflater.from(context).inflate(R.layout.category_index_layout, null);
		TextView text = (TextView) categoryLayout.findViewById(R.id.categor_father_item_text);
		text.setText(category.name);
		this.addView(categoryLayout);
		
		children = category.children;
		
		// With no subcategories, one cell with the parent's id and an empty name stands in, so the
		// grid still has a cell that opens the parent.
		if(children==null||children.size()<1)
		{
			children = new ArrayList<Category>();
			Category tempCategory = new Category();
			tempCategory.id = category.id;
			tempCategory.name = "";
			children.add(tempCategory);
		}
		
		if(children.size()>0){
			// Slots are rounded up to a whole row: six children give eight slots, six real cells
			// and two blanks.
			for(int i=0 ;i<rowAlignedCount(children.size()) ;i++)
			{
				// Slot 11 is the twelfth cell, the last of the third row; with more than twelve
				// children the loop stops here so the "more" cell ends that row.
				if(i==11&&children.size()>12)
				{
					// 加入一个"更多"View，点击后展开剩余子分类
					View moreView = LayoutInflater.from(context).inflate(R.layout.category_child_image_layout,null);
					moreView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The "more" cell is the last child, so removing it and appending from
							// slot 11 continues the grid where it stopped; 14 children give slots
							// 11 to 15, three real cells and two blanks.
							removeViewAt(getChildCount() - 1);
							
							for(int j = 11; j < rowAlignedCount(children.size()) ; j++)
							{
								addChildItem(j,children);
							}
						}
					});
					addView(moreView);
					break;
				}else{
					addChildItem(i,children);
				}
			}
		}
	}
	// 加入子分类Item，超出列表的位置加入空白占位
	private void addChildItem(int position, List<Category> siblings)
	{
		// Positions past the list get a blank cell with no text or click handler, only to fill the
		// row.
		if(position < siblings.size())
		{
			View tempView = LayoutInflater.from(context).inflate(R.layout.category_child_index_layout,null);
			final Category child = siblings.get(position);
			tempView.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,DealActivity.class);
					if(child.id.equals(category.id))
					{
						intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_CATEGORY", category);
					}else{
						intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_CATEGORY", child);
					}
					context.startActivity(intent);
				}
			});
			TextView text = (TextView) tempView.findViewById(R.id.text);
			text.setText(child.name);
			addView(tempView);
		}else{
			View tempView = LayoutInflater.from(context).inflate(R.layout.category_child_index_layout,null,false);
			addView(tempView);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final View view1 = getChildAt(0);//第一个大栏目
		int count = getChildCount();//子View个数
		int tLeft = padding,tTop = padding;//设置标记位，从padding开始
		
		//设置第一个大栏目的布局
		if(view1!=null)
			view1.layout(tLeft, tTop, view1.getMeasuredWidth()+tLeft , view1.getMeasuredHeight()+tTop);
		
		// Rows start one padding below the header, which itself sits one padding from the top.
		tTop = view1.getMeasuredHeight()+padding*2;//参照view1 开始第二栏目的布局
		
		int i = 1;
		while(i<count)
		{//循环设置view，每次处理一整行
			final View view = getChildAt(i);
			
			//判断时候换行
			if(i%columns==1)
			{
				tLeft = padding;
				view.layout(tLeft, tTop, tLeft + view.getMeasuredWidth() , tTop + view.getMeasuredHeight() );//布局这个view 位于开始行的开头
				tLeft += view.getMeasuredWidth();//开始行其他元素的布局起点
				// Advances i through the rest of the row; indices past count are skipped, but i
				// keeps rising to the next row start so the outer loop ends.
				while (true)
				{
					i++;
					if (i % columns == 1)
					{
						//进入下一行
						tTop += view.getMeasuredHeight();
						break;
					}
					// 是否数组最后一个元素
					if (i < count)
					{
						final View subView = getChildAt(i);
						subView.layout(tLeft, tTop, tLeft + subView.getMeasuredWidth(), tTop + subView.getMeasuredHeight());
						tLeft += subView.getMeasuredWidth();
					}
				}
			}
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int h = 0;
		final int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec); 
		final int suggestWidth = MeasureSpec.getSize(widthMeasureSpec);//得到测量宽度
		// Without a width bound no column width can be computed, so the view reports zero size.
		if(measureWidthMode == MeasureSpec.UNSPECIFIED){//不进行
			setMeasuredDimension(0,0);
			return;
		}
		//计算第一个view的测量宽，高
		View view1 = getChildAt(0);
		if(view1!=null)
		{
			view1.measure( MeasureSpec.makeMeasureSpec(suggestWidth-padding*2, MeasureSpec.EXACTLY),
			        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			h += view1.getMeasuredHeight()+padding;//累加第一个view高度
		}
		//计算其他view
		final int count = getChildCount();
		//获取每个列的宽度
		final int cItemWidthSpec = MeasureSpec.makeMeasureSpec((suggestWidth-padding*2) / columns, MeasureSpec.EXACTLY);
		//每个子项的高度
		final int ItemHeight = (int)(42 * context.getResources().getDisplayMetrics().density);
		
		final int cItemHeightSpec = MeasureSpec.makeMeasureSpec(ItemHeight,MeasureSpec.EXACTLY);
		//为每个子视图计算宽高，每行累加一次高度
        for(int i = 1; i < count; i++)
        {
          final View view = getChildAt(i);
          view.measure(cItemWidthSpec, cItemHeightSpec);
          if(i%columns ==1){
        	  h += view.getMeasuredHeight();
          }
        }
		setMeasuredDimension(suggestWidth, h+padding);
	}
	
	/**
	 * Rounds up to a multiple of four: 9 becomes 12, 8 stays 8.
	 */
	private int rowAlignedCount(int count){
		return count%4 == 0?  count : count + 4 - count % 4;
	}
}
