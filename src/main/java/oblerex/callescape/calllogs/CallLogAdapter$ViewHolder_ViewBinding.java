/*
 * Binds the views of one call log row to the fields of a CallLogAdapter.ViewHolder, and clears
 * them again. The constructor finds each view in the row's source view by its id and casts it to
 * the field's type. unbind then nulls the same sixteen fields and drops the target, so a second
 * unbind throws.
 */
package oblerex.callescape.calllogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.czy1121.view.CornerLabelView;

import de.hdodenhof.circleimageview.CircleImageView;

import oblerex.callescape.R;
import oblerex.callescape.util.CardViewTouchThief;
import oblerex.callescape.util.LinearLayoutThief;

import mehdi.sakout.fancybuttons.FancyButton;

public class CallLogAdapter$ViewHolder_ViewBinding<T extends  CallLogAdapter.ViewHolder> implements Unbinder {
    /**
     * The holder being bound. It is null once unbind has run, which is how a repeated unbind is
     * detected.
     */
    protected T target;

    @UiThread
    public CallLogAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with the quoted field name if the id is missing from the
        // layout or the view has another type. Some fields are named differently from their ids,
        // such as mClv from label and linearLayout2 from LinearLayout1.
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
        target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
        target.tv_duration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tv_duration'", TextView.class);
        target.mClv = Utils.findRequiredViewAsType(source, R.id.label, "field 'mClv'", CornerLabelView.class);
        target.letterImageView = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'letterImageView'", CircleImageView.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.iv_avatardrawable, "field 'image'", ImageView.class);
        target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardViewTouchThief.class);
        target.linearLayout = Utils.findRequiredViewAsType(source, R.id.slide, "field 'linearLayout'", LinearLayout.class);
        target.detail = Utils.findRequiredViewAsType(source, R.id.detail, "field 'detail'", LinearLayout.class);
        target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relative, "field 'relativeLayout'", RelativeLayout.class);
        target.linearLayout2 = Utils.findRequiredViewAsType(source, R.id.LinearLayout1, "field 'linearLayout2'", LinearLayoutThief.class);
        target.call = Utils.findRequiredViewAsType(source, R.id.call, "field 'call'", FancyButton.class);
        target.sms = Utils.findRequiredViewAsType(source, R.id.sms, "field 'sms'", FancyButton.class);
        target.block = Utils.findRequiredViewAsType(source, R.id.block, "field 'block'", FancyButton.class);
        target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", FancyButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against unbinding twice: the target is cleared at the end, so a second call finds
        // null here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tv_name = null;
        target.tv_phone = null;
        target.tv_type = null;
        target.tv_duration = null;
        target.mClv = null;
        target.letterImageView = null;
        target.image = null;
        target.cardView = null;
        target.linearLayout = null;
        target.detail = null;
        target.relativeLayout = null;
        target.linearLayout2 = null;
        target.call = null;
        target.sms = null;
        target.block = null;
        target.info = null;

        // Cleared last, after the holder's fields, so the binding keeps no reference to the row.
        this.target = null;
    }
}
