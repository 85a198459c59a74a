package com.zenvavan.modulescan.data;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over a Cursor: each position binds the cursor moved to that row.
 */
public abstract class BaseCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{
	private Cursor cursor;

	public BaseCursorAdapter(Cursor c)
	{
		swapCursor(c);
	}

	public abstract void onBindViewHolder(VH holder, Cursor cursor);

	@Override
	public void onBindViewHolder(VH holder, int position)
	{
		if (cursor != null && cursor.moveToPosition(position))
		{
			onBindViewHolder(holder, cursor);
		}
	}

	@Override
	public int getItemCount()
	{
		return cursor == null ? 0 : cursor.getCount();
	}

	/** Shows the new cursor and closes the one it replaces. */
	public void swapCursor(Cursor c)
	{
		if (c == cursor)
		{
			return;
		}
		Cursor old = cursor;
		cursor = c;
		notifyDataSetChanged();
		if (old != null)
		{
			old.close();
		}
	}
}
