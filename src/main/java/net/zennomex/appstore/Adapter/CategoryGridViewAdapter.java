/*
 * Binds category models into a grid laid out as two rows, and gives each card a background color
 * that cycles through seven values by position. Each getView call inflates a new item and holder.
 * setModel chooses an icon by model type, and a click either opens the search dialog or asks
 * MainActivity to load that category, then marks the card selected. Holders are inner instances
 * that share lastPositionSelected, so select unmarks the previously selected card before marking
 * the new one. Unlike the app adapter, the constructor only sets the column count and does not
 * attach itself to the grid.
 */
package net.zennomex.appstore.Adapter;

import android.graphics.Color;
import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zennomex.appstore.Fragments.DialogSearchFragment;
import net.zennomex.appstore.Helper.ImageHelper;
import net.zennomex.appstore.MainActivity;
import net.zennomex.appstore.R;
import net.zennomex.appstore.System.Log;
import net.zennomex.appstorecore.Models.CategoryAllModel;
import net.zennomex.appstorecore.Models.CategoryFeaturedModel;
import net.zennomex.appstorecore.Models.CategoryModel;
import net.zennomex.appstorecore.Models.CategorySearchModel;
import net.zennomex.core.activity.BaseActivity;

public class CategoryGridViewAdapter extends iBaseAdapter {

    /**
     * The constructor replaces this with the caller's list itself, so setItems also appends to
     * that list.
     */
    protected List<CategoryModel> categoryModels = new ArrayList<>();
    protected GridView mGridView;
    protected ViewHolder lastPositionSelected = null;
    protected int gridHeight;
    protected BaseActivity mBaseActivity;
    /**
     * Seven card colors, picked cyclically by getBgColor.
     */
    protected String[] bgColor = {"#67ffe5", "#9d79ff", "#ff3399", "#49ff00", "#f59900", "#99ff00", "#52cbff"};

    public CategoryGridViewAdapter(BaseActivity context, List<CategoryModel> categoryModels, GridView gridView) {
        this.mBaseActivity = context;
        this.categoryModels = categoryModels;
        this.mGridView = gridView;

        this.beforeRender();
    }

    /**
     * Using half the item count as the column count gives two rows; for example, 8 categories give
     * 4 columns. With no items, the column count is left unchanged.
     */
    protected void beforeRender() {
        if (this.getCount() > 0) {
            this.mGridView.setNumColumns(this.getCount() / 2);
        }
    }

    /**
     * Appends rather than replaces, then recomputes the column count for the new total.
     */
    public void setItems(List<CategoryModel> categoryModels) {
        this.categoryModels.addAll(categoryModels);
        this.beforeRender();
    }

    public int getCount() {
        return this.categoryModels.size();
    }

    public Object getItem(int position) {
        return this.categoryModels.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new category_item view and holder on every call. setModel binds the data and
     * attaches all the listeners.
     */
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.category_item, viewGroup, false);
        final CategoryGridViewAdapter.ViewHolder viewHolder = new CategoryGridViewAdapter.ViewHolder(v, position);
        viewHolder.setModel((CategoryModel) this.getItem(position));

        return v;
    }

    protected String getString(int id) {
        return this.mBaseActivity.getString(id);
    }

    /**
     * Integer division already floors position / 7, so index is position modulo 7. For example,
     * position 9 gives elem 1 and index 2, the third color.
     */
    protected String getBgColor(int position) {
        int elem = Math.round(position / 7);
        int index = position - (elem * 7);

        return this.bgColor[index];
    }

    public class ViewHolder {

        private int position;
        private ImageView itemIcon;
        private TextView itemName;
        private CategoryModel model;
        private CardView cardView;
        private View itemView;
        private String apiUploadPathCategory;

        /**
         * Sets the item height to half the grid's measured height minus 10 pixels, so the two rows
         * fit inside the grid.
         */
        public ViewHolder(View itemView, int position) {
            this.itemView = itemView;
            this.position = position;
            this.itemView.getLayoutParams().height = mGridView.getMeasuredHeight() / 2 - 10;

            this.apiUploadPathCategory = getString(R.string.apiUploadPathCategory);
            itemName = itemView.findViewById(R.id.txt_catTitle);
            cardView = itemView.findViewById(R.id.categoryItemcardView);
            itemIcon = itemView.findViewById(R.id.iv_catIcon);
        }

        public int getPosition() {
            return this.position;
        }

        /**
         * Acts only when focus is lost or a hover ends. It then calls itemSelected or itemNone
         * depending on whether the view is still marked selected. Gaining focus or hover enter
         * does nothing here.
         */
        private void itemActive(View v, boolean isActive) {
            if (!isActive) {
                if (itemView.isSelected()) {
                    this.itemSelected();
                } else {
                    this.itemNone();
                }
            }
        }

        private void itemSelected() {
        }

        private void itemNone() {

        }

        /**
         * Listeners are attached here rather than in the constructor because the click action
         * depends on the model type.
         */
        public ViewHolder setModel(CategoryModel model) {
            this.model = model;

            this.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean isActive) {
                    Log.d("onFocusChange");
                    itemActive(v, isActive);
                }
            });

            this.itemView.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            itemActive(view, true);
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            itemActive(view, false);
                            break;
                    }
                    return false;
                }
            });

            itemName.setText(model.getTitle());
            // The search category opens the search dialog instead of loading apps, and shows a
            // local drawable as its icon.
            if (model instanceof CategorySearchModel) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("category onClick");
                        DialogSearchFragment dialog = new DialogSearchFragment();
                        dialog.show(mBaseActivity.getSupportFragmentManager(), "dialog");

                        // ViewHolder.this is needed because inside the listener, this names the
                        // listener.
                        ViewHolder.this.select(v);
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        Log.d("category onLongClick");
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });

                try {
                    ImageHelper.CategoryRender(mBaseActivity, this.itemIcon, R.drawable.ic_search);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Featured and all categories use local drawables. Any other category uses its
                // first remote icon, or a null href when it has none.
                if (model instanceof CategoryFeaturedModel) {
                    try {
                        ImageHelper.CategoryRender(mBaseActivity, this.itemIcon, R.drawable.ic_featured);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (model instanceof CategoryAllModel) {
                    try {
                        ImageHelper.CategoryRender(mBaseActivity, this.itemIcon, R.drawable.ic_home);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    String categoryIconHref = null;
                    try {
                        if (model.getIcons().size() > 0) {
                            categoryIconHref = apiUploadPathCategory + model.getIcons().get(0);
                        }
                        // Each icon render is wrapped so that a failure is printed and binding
                        // still goes on to set the color and listeners.
                        ImageHelper.CategoryRender(mBaseActivity, this.itemIcon, categoryIconHref);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("category onClick");
                        // Loads the category by its id, then moves the selection to this card.
                        MainActivity.getInstance().loadCategory(model.getId().get$id());

                        select(v);
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        Log.d("category onLongClick");
                        return false;
                    }
                });
            }

            try {
                // If parsing fails, the exception is printed and the card keeps the background
                // from its layout.
                this.cardView.setCardBackgroundColor(Color.parseColor(getBgColor(position)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Must follow the listener setup: the click runs that listener, so a preselected
            // category loads its apps or opens its dialog and becomes selected. The mark is
            // cleared first, so a rebuild of this position in getView does not do it again.
            if (model.getSelected() == 1) {
                model.setSelected(0);
                itemView.performClick();
            }

            return this;
        }

        /**
         * Unmarks the previous holder's view and calls its itemNone before marking this view, so
         * the selection moves from the previous card to this one.
         */
        protected void select(View view) {
            if (CategoryGridViewAdapter.this.lastPositionSelected != null) {
                CategoryGridViewAdapter.this.lastPositionSelected.getView().setSelected(false);
                CategoryGridViewAdapter.this.lastPositionSelected.itemNone();
            }
            view.setSelected(true);
            CategoryGridViewAdapter.this.lastPositionSelected = this;
        }

        public View getView() {
            return this.itemView;
        }
    }
}
