/*
 * Shows an untitled dialog built from the custom_dialog layout, with yes and no buttons and a PIN
 * text field; it listens to both buttons itself, and a click on either one just dismisses it.
 */
package io.npay.custom_view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import pk.npaylibrary.R;

public class CustomDialogClass extends Dialog implements View.OnClickListener{

	  public Context c;
	  public Dialog d;
	  public Button yes, no;
	  public EditText pin;
	  public CustomDialogClass(Context a) {
	    super(a);
	   this.c = a;
	  }

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The title must be removed before setContentView, or Android throws.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.custom_dialog);
	    this.yes = findViewById(R.id.btn_yes);
	    this.no = findViewById(R.id.btn_no);
	   
	    
	    yes.setOnClickListener(this);
	    no.setOnClickListener(this);
	    
	    // The pin field stays null until onCreate runs on the dialog's first show.
	    pin=findViewById(R.id.pin_text);
	  }

	  @Override
	  public void onClick(View v) {
	    // Both buttons only close the dialog
	    dismiss();
	  }
	
}
