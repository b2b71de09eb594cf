package app.adapter2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tellalia.txb.erge.model.home.Category;

import java.util.List;

import app.commonlist.BabyFragment;
import app.commonlist.CommonSubFragment;

/**
 * The pages of a tabbed screen, one per item: given fragments, or one fragment per category
 * (BabyFragment, or CommonSubFragment named after its category when a list type is given), or
 * per title through createFragment, which such screens override. Categories and titles name the
 * tabs.
 */
public class CategoryPagerAdapter<T> extends FragmentPagerAdapter {

    private final List<T> items;
    private final int babyType;
    private String commonType;

    public CategoryPagerAdapter(FragmentManager fm, List<T> items) {
        this(fm, items, 0);
    }

    public CategoryPagerAdapter(FragmentManager fm, List<T> items, int babyType) {
        super(fm);
        this.items = items;
        this.babyType = babyType;
    }

    public CategoryPagerAdapter(FragmentManager fm, List<T> items, int babyType, String commonType) {
        this(fm, items, babyType);
        this.commonType = commonType;
    }

    /**
     * For titled pages that createFragment builds; pageType names the screen (1 collect or
     * history, 3 downloads).
     */
    public CategoryPagerAdapter(FragmentManager fm, List<T> titles, int babyType, int pageType) {
        this(fm, titles, babyType);
    }

    public Fragment createFragment(int position) {
        T item = items.get(position);
        if (item instanceof Fragment) {
            return (Fragment) item;
        }
        Category category = (Category) item;
        if (commonType == null) {
            return BabyFragment.newInstance(babyType, category);
        }
        CommonSubFragment page = CommonSubFragment.newInstance(babyType, category, commonType);
        page.setTypeName(category.getAlias_name());
        return page;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        T item = items.get(position);
        return item instanceof Category ? ((Category) item).getAlias_name() : item instanceof String ? (String) item : null;
    }
}
