/*
 * Builds the side drawer menu. rebuildMenu refills a shared string list in a fixed order and
 * stores each shown entry's position in an index field. The adapter picks each row's icon by
 * comparing the row position with those fields, and the click listener compares the clicked
 * position with the same fields to start an activity or open a confirmation dialog. An index of -1
 * means the entry is hidden. List positions start at 0, so -1 never matches a row. The list, the
 * index fields and the adapter must change together, which is why rebuildMenu ends by notifying
 * the adapter.
 */
package net.weltano.dictionary.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class NavigationMenu {

    private MyApplication app;
    private Activity activity;
    DrawerLayout drawerLayout;
    ListView listView;
    ArrayList<String> items;
    MenuAdapter adapter;

    /**
     * These fields are Integer, so each comparison with an int position unboxes them and compares
     * values, not references.
     */
    Integer removeAdsIndex = -1;
    Integer favoritesIndex = -1;
    Integer historyIndex = -1;
    Integer settingsIndex = -1;
    Integer clearFavoritesIndex = -1;
    Integer clearHistoryIndex = -1;
    Integer aboutIndex = -1;


    // PUBLIC CONSTRUCTOR
    public NavigationMenu (Activity activity, MyApplication app, DrawerLayout drawerLayout, ListView list) {

        this.app = app;
        this.drawerLayout = drawerLayout;
        this.listView = list;
        this.activity = activity;

        // The adapter gets this same list object, so rebuildMenu's clear and add calls change what
        // the adapter shows. Assigning a new list to items would not.
        this.items = new ArrayList<String>();


        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        this.adapter = new MenuAdapter(this.app, R.layout.side_menu_list_item, this.items);
        this.listView.setAdapter(this.adapter);

        // The inner listener reads the index fields when a click happens, so it follows the most
        // recent rebuildMenu.
        this.listView.setOnItemClickListener(new DrawerItemClickListener());

    }


    // PUBLIC METHODS
    public void rebuildMenu(Boolean showFavorites, Boolean showHistory, Boolean showSettings, Boolean showAbout, Boolean showClearFavorites, Boolean showClearHistory) {

        // Every index is reset first, so an entry hidden by this rebuild cannot keep the position
        // it had before.
        this.removeAdsIndex = -1;
        this.favoritesIndex = -1;
        this.historyIndex = -1;
        this.settingsIndex = -1;
        this.aboutIndex = -1;
        this.clearFavoritesIndex = -1;
        this.clearHistoryIndex = -1;

        // currentIndex starts at -1 and is raised before each add, so it always equals the
        // position of the item just added. Example: history off, favorites on, settings on gives
        // favoritesIndex 0, settingsIndex 1 and -1 for the rest.
        Integer currentIndex = -1;

        // rebuild the menu
        this.items.clear();

        // history
        if (showHistory) {
            currentIndex++;
            this.items.add(this.app.getString(R.string.history));
            this.historyIndex = currentIndex;
        }

        // favorites
        if (showFavorites) {
            currentIndex++;
            this.items.add(this.app.getString(R.string.favorites));
            this.favoritesIndex = currentIndex;
        }

        // settings
        if (showSettings) {
            currentIndex++;
            this.items.add(this.app.getString(R.string.settings));
            this.settingsIndex = currentIndex;
        }

        if (showAbout) {
            currentIndex++;
            this.items.add(this.app.getString(R.string.information));
            this.aboutIndex = currentIndex;
        }

        // clear favorites
        if (showClearFavorites) {
            currentIndex++;
            this.items.add(this.app.getString(R.string.clearfav));
            this.clearFavoritesIndex = currentIndex;
        }

        // clear history
        if (showClearHistory) {
            currentIndex++;
            this.items.add(this.app.getString(R.string.clearhist));
            this.clearHistoryIndex = currentIndex;
        }

        // The list was changed in place, so the ListView redraws only after this notification.
        this.adapter.notifyDataSetChanged();

    }


    // PRIVATE CLASSES
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The drawer is closed before the chosen action starts.
            drawerLayout.closeDrawer(listView);


            // REMOVE ADS
            if (position == removeAdsIndex) {
                // Opens a view intent on a market: URI whose id comes from the linktofull string
                // resource.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getString(R.string.linktofull)));
                activity.startActivity(marketIntent);
            }

            // HISTORY
            if (position == historyIndex) {
                Intent intent = new Intent(activity, HistoryActivity.class);
                // Every activity started from this menu uses request code 0.
                activity.startActivityForResult(intent, 0);
            }

            // FAVORITES
            if (position == favoritesIndex) {
                Intent intent = new Intent(activity, FavoritesActivity.class);
                activity.startActivityForResult(intent, 0);
            }

            // SETTINGS
            if (position == settingsIndex) {
                Intent intent = new Intent(activity, SettingsActivity.class);
                activity.startActivityForResult(intent, 0);
            }

            // CLEAR HISTORY
            if (position == clearHistoryIndex) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("").setMessage(activity.getString(R.string.clearhist)).setCancelable(true)
                        .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // Deletes the stored history and then clears the hosting activity's
                            // display. The cast requires the hosting activity to be a
                            // HistoryActivity whenever this entry is shown.
                            public void onClick(DialogInterface dialog, int id) {
                                // delete the whole history
                                app.getDatabase().clearHistory();
                                ((HistoryActivity) activity).clearHistory();
                                Toast.makeText(app, activity.getText(R.string.historycleared), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setIcon(R.drawable.icon_delete_all);
                AlertDialog alert = builder.create();
                alert.show();

            }

            // CLEAR FAVORITES
            if (position == clearFavoritesIndex) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("").setMessage(activity.getString(R.string.clearfav)).setCancelable(true)
                        .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // Same order as clear history: the database first, then the hosting
                            // activity, which must be a FavoritesActivity for the cast.
                            public void onClick(DialogInterface dialog, int id) {
                                // delete favorites
                                app.getDatabase().clearFavorites();
                                ((FavoritesActivity) activity).clearFavorites();
                                Toast.makeText(app, activity.getText(R.string.favoritescleared), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setIcon(R.drawable.icon_delete_all);
                // Both dialogs can be cancelled with back, and the negative button also cancels,
                // so nothing is deleted unless OK is pressed.
                AlertDialog alert = builder.create();
                alert.show();

            }

            // ABOUT
            if (position == aboutIndex) {
                Intent intent = new Intent(app, AboutActivity.class);
                activity.startActivityForResult(intent, 0);
            }

        }
    }

    public class MenuAdapter extends ArrayAdapter<String> {

        public MenuAdapter(Context context, int resource, ArrayList<String> objects) {
            super(context, resource, objects);


        }

        /**
         * Each call inflates a fresh row and ignores convertView, so no label or icon from an
         * earlier row is carried over.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = activity.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.side_menu_list_item, parent, false);


            // row label
            TextView title = rowView.findViewById(R.id.row_rowlabel);
            // The label comes from the shared list at the same position the index fields refer to.
            title.setText(items.get(position));
            title.setTextColor(ContextCompat.getColor(app, R.color.blacktext));


            // ADD THE ICONS
            if (position == removeAdsIndex) {
                // The icon goes in the left slot only; the zeros clear the top, right and bottom
                // drawables.
                title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_remove_ads, 0, 0, 0);
            }

            if (position == historyIndex) {
                title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_history, 0, 0, 0);
            }

            if (position == favoritesIndex) {
                title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorites_folder, 0, 0, 0);
            }

            if (position == settingsIndex) {
                title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_settings, 0, 0, 0);
            }

            if (position == aboutIndex) {
                title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_info, 0, 0, 0);
            }

            if (position == clearFavoritesIndex) {
                title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_delete_all, 0, 0, 0);
            }

            if (position == clearHistoryIndex) {
                title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_delete_all, 0, 0, 0);
            }

            // setCompoundDrawablePadding takes pixels, so the gap is 16 px on every screen
            // density.
            title.setCompoundDrawablePadding(16);


            // RETURN VIEW
            return rowView;

        }

    }

}
