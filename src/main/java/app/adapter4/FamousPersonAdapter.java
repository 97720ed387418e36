/*
 * Binds a list of famous people to rows showing name, category, a numbered label, introduction and
 * a cover image, and opens a detail screen from each row's detail area. Rows reuse a holder kept
 * in the view's tag, so child views are found only once per inflated row. The mutators change the
 * shared list and notify the view, and clearPeople also empties the image loader's disk and memory
 * caches. A tap checks the guest state first and sends guests to the login screen instead of the
 * detail screen.
 */
package app.adapter4;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.FamousPersonDetailActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.FamousPerson;

public class FamousPersonAdapter extends BaseAdapter {

    /**
     * Static, so a holder keeps no reference to the adapter; it caches the six child views of one
     * row.
     */
    public static class FamousPersonViewHolder {

        public TextView name, category, number, introduction;
        public RelativeLayout detailLayout;
        public ImageView photo;

    }

    public List<FamousPerson> people;

    public Context context;

    public LayoutInflater inflater;

    public DisplayImageOptions displayOptions;

    public ImageLoader imageLoader = ImageLoader.getInstance();

    public ListView listView;

    public FamousPersonAdapter(Context cxt, List<FamousPerson> people) {

        this.context = cxt;
        this.people = people;
        this.inflater = LayoutInflater.from(context);
        // The placeholder drawable covers both empty URIs and failed loads, and results are cached
        // in memory and on disc.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true).cacheOnDisc(true).build();

    }

    /**
     * Does the same setup as the two-argument constructor and also keeps the list view passed by
     * the caller.
     */
    public FamousPersonAdapter(Context cxt, List<FamousPerson> people, ListView listView) {

        this.context = cxt;
        this.people = people;
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true).cacheOnDisc(true).build();
    }

    /**
     * Appends after the existing people and redraws; the list given at construction is changed in
     * place.
     */
    public void appendPeople(List<FamousPerson> data) {

        this.people.addAll(data);
        notifyDataSetChanged();

    }

    /**
     * Like the other mutators this sends notifyDataSetChanged, so the attached view picks up the
     * empty list.
     */
    public void clearPeople() {
        // Both caches belong to the shared loader singleton, so this also drops images that other
        // users of the same loader had cached.
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
        this.people.clear();
        notifyDataSetChanged();
    }

    public List<FamousPerson> getPeople() {

        return people;

    }

    /**
     * Narrows the return type to FamousPerson so callers need no cast; a position out of range
     * throws from List.get.
     */
    @Override
    public FamousPerson getItem(int position) {

        return people.get(position);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FamousPerson famousPerson = getItem(position);
        FamousPersonViewHolder viewHolder = null;
        // Only a newly inflated row looks up its children; a recycled row takes them from its tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.famous_person_item, parent, false);
            viewHolder = new FamousPersonViewHolder();
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.famousPersonName);
            viewHolder.category = (TextView) convertView
                    .findViewById(R.id.famousPersonCategory);
            viewHolder.number = (TextView) convertView
                    .findViewById(R.id.famousPersonNumber);
            viewHolder.introduction = (TextView) convertView
                    .findViewById(R.id.famousPersonIntroduction);


            viewHolder.photo = (ImageView) convertView
                    .findViewById(R.id.famous_headpho);
            viewHolder.detailLayout = (RelativeLayout) convertView
                    .findViewById(R.id.toFamousDetail);
            convertView.setTag(viewHolder);


        } else {

            viewHolder = (FamousPersonViewHolder) convertView.getTag();

        }
        if (people != null) {

            viewHolder.name.setText(famousPerson.getName());
            viewHolder.category.setText(famousPerson.getCategoryName());
            // The label is the person's g0 value followed by a fixed suffix, e.g. 12 gives "12号人".
            viewHolder.number.setText(famousPerson.getG0() + "号人");
            viewHolder.introduction.setText(famousPerson.getIntroduction());
            // No listener is passed here, so the loader uses its default display for the cover.
            imageLoader.displayImage(famousPerson.getCoverPath(), viewHolder.photo,
                    displayOptions);

            // Rebinding the listener on every call keeps a recycled row's tap tied to the person
            // it now shows.
            viewHolder.detailLayout.setOnClickListener(createDetailClickListener(famousPerson, "person"));


        }

        return convertView;
    }


    /**
     * Guests get a login warning toast and the login screen, and the early return keeps the detail
     * screen from opening. Other users get the detail activity with the person as an extra, and
     * the new-task flag allows starting it from a non-activity context.
     */
    public final View.OnClickListener createDetailClickListener(final FamousPerson person, final String mode) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(context, LoginByWxActivity.class);
                    context.startActivity(i);
                    return;

                }
                // setFlags replaces any earlier flags on the intent, unlike addFlags; here it sets
                // the only flag.
                Intent intent = new Intent().setClass(context,
                        FamousPersonDetailActivity.class);
                intent.putExtra("famous", person);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        };

        return listener;
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the view shows no rows instead of failing.
        return (people != null) ? people.size() : 0;

    }

    @Override
    public long getItemId(int position) {

        return position;

    }

    /**
     * Inserts the whole block at the front in its given order, then redraws.
     */
    public void prependPeople(List<FamousPerson> data) {

        this.people.addAll(0, data);
        notifyDataSetChanged();

    }

    /**
     * Stops at the first id match, so later duplicates stay. When nothing matches, no notify is
     * sent.
     */
    public void removePerson(FamousPerson person) {

        int size = people.size();
        for (int i = 0; i < size; i++) {

            if (people.get(i).getId() == person.getId()) {

                this.people.remove(i);
                notifyDataSetChanged();

                break;
            }
        }

    }


}
