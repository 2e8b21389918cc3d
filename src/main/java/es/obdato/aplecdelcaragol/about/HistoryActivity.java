package es.obdato.aplecdelcaragol.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import es.obdato.aplecdelcaragol.R;

/**
 * History of the Aplec: a spinner over the entries of array_history; the chosen entry is shown
 * whole below it.
 */
public class HistoryActivity extends Activity {

	/** Text of the chosen entry. */
	private TextView historyText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historyactvitity);

		historyText = (TextView) findViewById(R.id.textView);
		// array_history needs at least one entry: the first one is shown before any choice is
		// made.
		final String[] history = getResources().getStringArray(R.array.array_history);

		Spinner spinner = (Spinner) findViewById(R.id.historySpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, history);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built over this same array, so the spinner position is its index
				// here.
				historyText.setText(history[position]);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Clearing the spinner clears the text.
				historyText.setText("");
			}
		});
		// The first entry is shown until another one is chosen
		historyText.setText(history[0]);
	}
}
