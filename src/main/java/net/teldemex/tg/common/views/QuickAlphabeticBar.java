package net.teldemex.tg.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.teldemex.tg.service.listener.LetterTouchListener;

public class QuickAlphabeticBar extends View
{

	private Paint				textPaint;			// 字母绘制

	private char[]			alphabets			= {};	// 右侧的字母表数据
	private LetterTouchListener	listener;					// drag on letter 
	private boolean				touching			= false;	// indicate whether the user is dragging on this view, if true, draw the background rectangle
	private boolean				touchable			= true;	// indicate whether touches on this view are passed to the listener
	private float				letterSize			= 0.0f;	// default size for letters
	private float				letterHeight		= 0.0f;	// 字母的高度

	private Paint				backgroundPaint		= null;	// for rectangle draw
	private Path				backgroundPath		= null;	// for rectangle draw
	private PathEffect			cornerEffect		= null;	// for rectangle draw

	public QuickAlphabeticBar(Context context)
	{
		super(context);
		initPaints();
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaints();
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints()
	{

		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);//字体加粗
		textPaint.setAntiAlias(true);
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);

		cornerEffect = new CornerPathEffect(10);
	}

	// map the touch position to a letter and notify the listener
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if (alphabets != null)
		{
			final int action = event.getAction();//得到事件行为
			final float y = event.getY();//得到手指触摸点点Y坐标
			final LetterTouchListener listener = this.listener;//获取接口

			final int c = (int) (y / getHeight() * alphabets.length);//得到手指划过字母的下标
			switch (action)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				touching = true;//画背景
				if (listener != null && touchable && c >= 0 && c < alphabets.length)
				{//如果不为空，也可以再被touch ，同时下标合法
					listener.onTouchingLetterChanged(alphabets[c]); //调用接口中的call back 方法
				}
				invalidate();//重画
				break;
			case MotionEvent.ACTION_UP:
				touching = false;//重置为false ，不需要画背景
				if (listener != null && touchable)
				{
					listener.onTouchingLetterReleased();
				}
				invalidate();
				break;
			default:
				invalidate();
				break;
			}
		}
		return true;//返回Ture 则将事件进行消化处理， 不往其他view传递， 毕竟后续没有view
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (alphabets != null && alphabets.length > 0)
		{
			int height = getHeight();
			int width = getWidth();
			letterHeight = height / alphabets.length;

			// draw rectangle
			if (touching)
			{
				if (backgroundPath == null)
				{
					final int w = getWidth();//得到宽度
					final int h = getHeight();//得到高度
					final int startX = 0;//起始点X轴
					final int startY = 0;//起初点Y轴
					Path path = new Path();//声明一个新路径
					path.moveTo(startX, startY);//path的起点到（startX，startY）画点
					path.lineTo(startX + w, startY);//path的起点到（startX+w，startY）画点，也就是一条线
					path.lineTo(startX + w, startY + h);
					path.lineTo(startX, startY + h);
					path.lineTo(startX, startY);
					path.lineTo(startX + w, startY);
					backgroundPath = path;
				}

				backgroundPaint.setPathEffect(cornerEffect);
				canvas.drawPath(backgroundPath, backgroundPaint);

			}

			if (letterSize <= 0f)
				letterSize = .8f * letterHeight;
			textPaint.setTextSize(letterSize);

			for (int i = 0, n = alphabets.length; i < n; i++)
			{
				// center the alphabetic
				float startY = (letterHeight * i) + letterHeight;
				float startX = (width / 2 - textPaint.measureText(String.valueOf(alphabets[i])) / 2);
				canvas.drawText(String.valueOf(alphabets[i]), startX, startY - (.1f * letterHeight), textPaint);
			}
		}
	}

	public void setAlphas(char[] alphas)
	{
		this.alphabets = alphas;
	}

	public void setOnTouchingLetterChangedListener(LetterTouchListener onTouchingLetterChangedListener)
	{
		this.listener = onTouchingLetterChangedListener;
	}

	public void setTouchable(boolean touchable)
	{
		this.touchable = touchable;
	}

	public void setBgShowable(boolean showable)
	{
		this.touching = showable;
		invalidate();
	}

}
