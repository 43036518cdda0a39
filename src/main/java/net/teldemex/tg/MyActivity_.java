/*
 * Subclass of MyActivity that, whenever a content view is set, looks up the screen's views into
 * MyActivity's fields, attaches click listeners and then calls setupViews. onCreate registers this
 * instance with its own OnViewChangedNotifier before the parent's onCreate runs, so the
 * setContentView overrides can notify it, and onViewChanged then does the binding. Most containers
 * send clicks to myClick with the clicked view, while the more, login and favorite views go to
 * their own handlers. onKeyDown maps the back key to onBackPressed on old SDK levels.
 */
package net.teldemex.tg;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.useche.www.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyActivity_
    extends MyActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; it holds the listener registered in init_, and each
     * setContentView override fires it once the layout is in place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static replaceNotifier makes onViewChangedNotifier_ the current one, so
        // registerOnViewChangedListener in init_ adds this activity to it; the previous notifier
        // is kept so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration comes before super.onCreate, because the parent may call setContentView
        // there, and the notify call would otherwise find no listener.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Put the earlier notifier back so registrations made later elsewhere do not land in this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notify only after the super call, so findViewById in onViewChanged sees the newly set
        // hierarchy; the other two overloads follow the same order.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5 the platform does not route the back key to onBackPressed, so it is
        // done here; the repeat-count check makes a held key act once. The event is passed to
        // super in every case.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup assigns a MyActivity field; an id absent from the layout yields null, and a
        // cast throws ClassCastException if the layout uses a different view type under that id.
        lotteryContainer = ((LinearLayout) hasViews.findViewById(R.id.lottery));
        loginButton = ((Button) hasViews.findViewById(R.id.login));
        favoriteCountView = ((TextView) hasViews.findViewById(R.id.favorite_count));
        loggedInContainer = ((LinearLayout) hasViews.findViewById(R.id.logined_container));
        favoriteContainer = ((LinearLayout) hasViews.findViewById(R.id.favorite_container));
        lotteryCountView = ((TextView) hasViews.findViewById(R.id.lottery_count));
        couponProgress = ((ProgressBar) hasViews.findViewById(R.id.coupon_progress));
        // Kept as a plain View with no cast, so any view type under this id fits; the same holds
        // for mProceedContainer.
        mSellerFeatures = hasViews.findViewById(R.id.seller_features);
        favoriteProgress = ((ProgressBar) hasViews.findViewById(R.id.favorite_progress));
        pointsView = ((TextView) hasViews.findViewById(R.id.pointsView));
        balanceView = ((TextView) hasViews.findViewById(R.id.balance));
        couponCountContainer = ((FrameLayout) hasViews.findViewById(R.id.coupon_count_container));
        mTtttuangouContainer = ((LinearLayout) hasViews.findViewById(R.id.wap_scanning));
        couponCountView = ((TextView) hasViews.findViewById(R.id.coupon_count));
        qrContainer = ((LinearLayout) hasViews.findViewById(R.id.qr_scanning));
        mProceedContainer = hasViews.findViewById(R.id.seller_receipt);
        mCartContainer = ((LinearLayout) hasViews.findViewById(R.id.group_cart_container));
        paidOrderCountView = ((TextView) hasViews.findViewById(R.id.paid_order_count));
        mSellerContainer = ((LinearLayout) hasViews.findViewById(R.id.group_my_seller));
        mSignContainer = ((LinearLayout) hasViews.findViewById(R.id.group_sign_container));
        couponContainer = ((LinearLayout) hasViews.findViewById(R.id.coupon));
        notLoginContainer = ((LinearLayout) hasViews.findViewById(R.id.has_not_login_container));
        scoreView = ((TextView) hasViews.findViewById(R.id.scoreView));
        mPaidOrderContainer = ((LinearLayout) hasViews.findViewById(R.id.group_order_container));
        usernameView = ((TextView) hasViews.findViewById(R.id.username));
        scoremallContainer = ((LinearLayout) hasViews.findViewById(R.id.group_scoremall_container));
        // This view and the yungou and shank containers are looked up only to attach listeners and
        // are not stored in fields.
        View view_more = hasViews.findViewById(R.id.more);
        // Each listener is attached only when its view exists, so a layout lacking one of these
        // ids just leaves that action unwired.
        if (view_more!= null) {
            view_more.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.onMoreClick();
                }

            }
            );
        }
        if (couponContainer!= null) {
            couponContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The clicked view is passed on so myClick can tell the containers apart; this
                    // one handler serves every container here except more, login and favorite.
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (mPaidOrderContainer!= null) {
            mPaidOrderContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (mTtttuangouContainer!= null) {
            mTtttuangouContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (lotteryContainer!= null) {
            lotteryContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (mSignContainer!= null) {
            mSignContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (scoremallContainer!= null) {
            scoremallContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        View view_yungou_container = hasViews.findViewById(R.id.yungou_container);
        if (view_yungou_container!= null) {
            view_yungou_container.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (loggedInContainer!= null) {
            loggedInContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (qrContainer!= null) {
            qrContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (mProceedContainer!= null) {
            mProceedContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        View view_group_shank_container = hasViews.findViewById(R.id.group_shank_container);
        if (view_group_shank_container!= null) {
            view_group_shank_container.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (mCartContainer!= null) {
            mCartContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (mSellerFeatures!= null) {
            mSellerFeatures.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.myClick(view);
                }

            }
            );
        }
        if (loginButton!= null) {
            loginButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.onLoginClick();
                }

            }
            );
        }
        if (favoriteContainer!= null) {
            favoriteContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyActivity_.this.onFavoriteClick();
                }

            }
            );
        }
        // setupViews runs last, after every field above is assigned and every listener attached,
        // so it can rely on them; it runs again each time a content view is set.
        setupViews();
    }

}
