/*
 * Turns a list of {name, number} arrays into contact_item rows, one per entry, binding index 0 to
 * the name view and index 1 to the number view.
 */
package oblerex.callescape.contact;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import oblerex.callescape.R;

import java.util.ArrayList;

/**
 * Adapter for the contacts list. Each row holds a name and a number, in that order.
 */
public class ContanctAdapter extends RecyclerView.Adapter<ContanctAdapter.ViewHolder> {

    /**
     * Held as passed, not copied. Changes made to the list show only after a notify call.
     */
    private ArrayList<String[]> contacts;

    public ContanctAdapter(ArrayList<String[]> contacts) {
        this.contacts = contacts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each array needs at least two entries, or the indexing below throws.
        String[] contact = contacts.get(position);
        holder.tv_name.setText(contact[0]);
        holder.tv_number.setText(contact[1]);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_number;

        public ViewHolder(View v) {
            super(v);
            tv_name = v.findViewById(R.id.contact_name);
            tv_number = v.findViewById(R.id.contact_number);
        }
    }
}
