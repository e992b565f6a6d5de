/*
 * The Builder collects the message, icon and buttons, and create() turns them into an AlertDialog
 * that the box wraps. show() passes that dialog to Shared.showDialog, and isShown() asks the
 * dialog directly.
 */
package com.pelnevel.sfl.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A message with an optional icon and up to two buttons: button 1 on the left (the refusing one),
 * button 2 on the right. A button closes the box, then runs its action if it has one.
 */
public class SFLPopupMessageBox
{
	private final AlertDialog dialog;
	
	/**
	 * Private, so the only way to get a box is Builder.create().
	 */
	private SFLPopupMessageBox(AlertDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public void show()
	{
		Shared.showDialog(dialog);
	}
	
	public boolean isShown()
	{
		return dialog.isShowing();
	}
	
	public static class Builder
	{
		private final Context context;
		private int messageId;
		private String iconBaseName;
		/**
		 * String resource IDs. A button whose ID stays 0, the field default, is left out of the
		 * dialog.
		 */
		private int button1TextId;
		private int button2TextId;
		private Runnable button1Action;
		private Runnable button2Action;
		
		public Builder(Context context)
		{
			this.context = context;
		}
		
		public Builder setMessage(int messageId)
		{
			this.messageId = messageId;
			return this;
		}
		
		/** The icon's SFLFancyPants base name. */
		public Builder setIconFancyPants(String baseName)
		{
			iconBaseName = baseName;
			return this;
		}
		
		public Builder setButton1(int textId, Runnable action)
		{
			button1TextId = textId;
			button1Action = action;
			return this;
		}
		
		public Builder setButton2(int textId, Runnable action)
		{
			button2TextId = textId;
			button2Action = action;
			return this;
		}
		
		public SFLPopupMessageBox create()
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(messageId);
			if (iconBaseName != null)
			{
				ImageView iconView = new ImageView(context);
				// Any orientation other than landscape, including an undefined one, counts as
				// portrait.
				boolean isPortrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
				// Art for the other orientation is accepted as a fallback. When no drawable is
				// found at all, the dialog gets no custom title.
				Drawable icon = SFLFancyPants.getDrawable(iconBaseName, isPortrait, iconView, true);
				if (icon != null)
				{
					iconView.setImageDrawable(icon);
					builder.setCustomTitle(iconView);
				}
			}
			if (button1TextId != 0)
			{
				// Button 1 goes in the negative slot and button 2 in the positive one. That is how
				// their left and right positions come about.
				builder.setNegativeButton(button1TextId, clickListener(button1Action));
			}
			if (button2TextId != 0)
			{
				builder.setPositiveButton(button2TextId, clickListener(button2Action));
			}
			return new SFLPopupMessageBox(builder.create());
		}
		
		/**
		 * A null action is allowed. The click then only closes the dialog, which AlertDialog does
		 * by itself after any button click.
		 */
		private static DialogInterface.OnClickListener clickListener(final Runnable action)
		{
			return new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (action != null)
					{
						action.run();
					}
				}
			};
		}
	}
}
