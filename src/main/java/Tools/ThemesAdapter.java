/*
 * RecyclerView adapter over a theme array. Each row shows a Glide-loaded thumbnail, a border when
 * it is the selected theme, and a lock icon and price in points when the user neither owns it nor
 * gets it free. Tapping an owned or free theme selects it and rebinds all rows. Tapping a locked
 * theme asks for confirmation, checks the user's points, then posts a purchase request. The
 * ThemesChangedCallBack hears when the last row is bound, when a purchase starts and when its
 * request completes.
 */
package Tools;

import DTO.ThemesDTO;
import DTO.UserThemeDto;

import GarteZo.DectoStatic;

import WebServices.OnRequestCompleted;
import WebServices.Request;
import WebServices.WebRequest;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldario.app.full.R;

import org.json.JSONObject;

/**
 * Provide views to RecyclerView with data from themes.
 */
public class ThemesAdapter extends RecyclerView.Adapter<ThemesAdapter.ViewHolder> {

    /**
     * Caches a row's child views; the inflated root must be a RelativeLayout or the cast throws
     * ClassCastException.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout view;
        public ImageView imgBackground;
        public ImageView imgBlocked;
        public TextView text_price;

        public ViewHolder(View itemView) {
            super(itemView);
            view = (RelativeLayout) itemView;
            imgBackground = (ImageView) itemView.findViewById(R.id.imgBackground);
            imgBlocked = (ImageView) itemView.findViewById(R.id.imgBlocked);
            text_price = (TextView) itemView.findViewById(R.id.text_price);
        }
    }

    /**
     * Kept as the caller's array, not copied; getItemCount and every bind read it directly.
     */
    private ThemesDTO[] themes;
    private Context ctx;
    private Handler handler;
    public ThemesChangedCallBack callBack;

    public ThemesAdapter(ThemesDTO[] myDataset, Context context, ThemesChangedCallBack _callBack) {
        themes = myDataset;
        callBack = _callBack;
        // The no-argument Handler binds to the constructing thread's Looper, so the adapter must
        // be built on a thread that has one, normally the UI thread.
        handler = new Handler();
        ctx = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_theme_item2, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Clearing Glide cancels any pending load, so a reused row cannot receive a thumbnail
        // meant for an earlier theme.
        if (holder != null) {
            Glide.clear(holder.imgBackground);
            super.onViewRecycled(holder);
        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (holder != null) {

            // Final copy captured by the click listener, so a tap acts on the theme bound at this
            // position.
            final int pos = position;

            try {

                final String themeName = DectoStatic.Config.getSelectedTheme();

                // The background is reset in the else branch because recycled rows may still carry
                // the border from a previous theme.
                if (themes[position].getTheme_Name().equals(themeName)) {
                    holder.view.setBackgroundResource(R.drawable.border_line_blue);
                } else holder.view.setBackground(null);

                Glide.with(ctx).load(themes[position].getTheme_Url_Port())
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imgBackground);

                // A theme is locked only when the user lacks it and its price is non-zero; price 0
                // themes are always usable.
                if(!DUserManager.LoggedInUser.hasTheme((themes[position].getTheme_Name())) && themes[position].getPrice_In_Points() != 0){
                    holder.imgBlocked.setVisibility(View.VISIBLE);
                    holder.text_price.setTextColor(Color.BLACK);
                }else{
                    holder.imgBlocked.setVisibility(View.GONE);
                    holder.text_price.setTextColor(ContextCompat.getColor(ctx, R.color.decto_blue));
                }

                holder.text_price.setText(themes[position].getPrice_In_Points() + " " + ctx.getString(R.string.points));

                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the theme that is already selected does nothing.
                        if(!DectoStatic.Config.getSelectedTheme().equals(themes[pos].getTheme_Name())){
                            if(DUserManager.LoggedInUser.hasTheme((themes[pos].getTheme_Name())) || themes[pos].getPrice_In_Points() == 0){
                                DectoStatic.Config.setSelectedTheme(themes[pos].getTheme_Name());
                                // Posting the refresh rebinds every row, moving the border to the
                                // new selection.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }else{
                                DialogCaller.showDialog(ctx, ctx.getString(R.string.Buy), ctx.getString(R.string.want_to_buy_theme), ctx.getString(R.string.OK), ctx.getString(R.string.No),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                // Points are compared before any request; too few
                                                // points shows a toast and sends nothing.
                                                if(DUserManager.LoggedInUser.Score >= themes[pos].getPrice_In_Points()){
                                                    if (callBack != null)
                                                        callBack.showloader();
                                                    BuyTheme(themes[pos]);
                                                }else{
                                                    Toast.makeText(ctx, ctx.getString(R.string.not_enough_points), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }, null
                                );
                            }
                        }
                    }
                });

                // Fires each time the last position is bound, which can happen repeatedly as the
                // list scrolls.
                if(position == themes.length -1){
                    if(callBack != null){
                        callBack.notifyChangedCompleted();
                    }
                }

            } catch (OutOfMemoryError aom) {
                // Binding errors, out-of-memory included, are only printed, and the row keeps
                // whatever was set before the failure.
                aom.printStackTrace();
            } catch (NullPointerException nul) {
                nul.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends a POST body with messageType, themeName and userId through a WebRequest run with
     * "background". When it completes, notifyChangedCompleted is called whatever the result. A
     * response containing "OK" adds the theme to the user's list, then reloads the user from the
     * server.
     */
    private void BuyTheme(final ThemesDTO theme){
        WebRequest mywebRequest;
        Request request = new Request() {

            @Override
            public String getBodyJson() {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("messageType", "app_buy_user_theme");
                    jo.put("themeName", theme.getTheme_Name());
                    jo.put("userId", DUserManager.LoggedInUser.Server_Id);

                    return (jo.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return ("");
                }
            }

            @Override
            public String getMethod() {
                return "POST";
            }
        };

        OnRequestCompleted callBackFunc = new OnRequestCompleted() {
            @Override
            public void onRequestCompleted(String result, Request request) {
                if (callBack != null)
                    callBack.notifyChangedCompleted();

                if(result.contains("OK")){
                    UserThemeDto dto = new UserThemeDto();
                    dto.theme_name = theme.getTheme_Name();
                    DUserManager.LoggedInUser.themes.add(dto);
                    DUserManager.ReloadUserFromServer();
                }

            }
        };

        mywebRequest = new WebRequest(request, callBackFunc);
        mywebRequest.execute("background");
    }

    @Override
    public int getItemCount() {
        return themes.length;
    }
}
