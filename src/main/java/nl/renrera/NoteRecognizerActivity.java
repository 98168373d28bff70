package nl.renrera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pollfish.constants.Position;
import com.pollfish.main.PollFish;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class NoteRecognizerActivity extends Activity{
	
	SoundPool soundpool;
	RecordAudio recordTask;
    public boolean started = false;
    
    // For screen always on after locking
    private PowerManager.WakeLock wakeLock;
	
	ImageView nootnaamImageView;
	TextView frequentieTextView;
	
	AlertDialog alertDialog;

	int A = 0;
	int transposition = 0;
	
	int sampleRate = 8000; 
	int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	boolean input = false;
	int blockSize = 2048;
	int max_index = 0;
	int min_index = 0;
	int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
    		channelConfiguration, audioEncoding);
	int bufferSizeIngesteld = 6;

	int[] nootArray = new int[480];
	double[] freqArray = new double[480];
	boolean record = false;
	boolean start_record = false;
	boolean advertentiesVerwijderd = false;
	
	int soundId1,soundId2;
	String oktaafNummer;
	int oktaafNummerInt;
	
	double pitch_frequency;
	double pitch_frequency2;
	
	// Purchased level
	int gekocht = 0;
	
	// Inputdrempel voor geluid
	int inputDrempel = 100;
	
	// Gevoeligheidsniveau voor ruis
	int gevoeligheid = 10;
	
	int cents;
	int max_index2 = 0;
	
	// Keuze schaal voor naamgeving
	int schaalKeuze = 0;
	int nootnummerOpslag;
	int screenOppervlak;
	int lampje_aan_groot, lampje_uit_groot,lampje_aan_klein,lampje_uit_klein;
	
	Button startStopButton;
	
	//Bepaling audio systeem werking en foutmelding
	boolean resultaatAudiorecord = true;
	
	double[] magnitude = new double[blockSize];
	double[] magnitude_comp_half = new double[blockSize];
	double[] magnitude_comp_derde = new double[blockSize];
	double[] magnitude_totaal = new double[blockSize];
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main_ads);
        
        // Haal opgeslagen instellingen op, layout is hetzelfde
		SharedPreferences sp = getSharedPreferences("note_recognizer_prefs", MODE_PRIVATE);
		advertentiesVerwijderd = sp.getBoolean("advertentiesVerwijderd", false); 
		
		// Initialiseer dialog
		alertDialog = new AlertDialog.Builder(this).create();
		
		frequentieTextView = (TextView) findViewById(R.id.testresultaat);
		nootnaamImageView = (ImageView) findViewById(R.id.nootnaam2);
		TextView creditsTextView = (TextView) findViewById(R.id.credits);
        creditsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
        // Aanpassen kleur tekst
		if (advertentiesVerwijderd){
			creditsTextView.setTextColor(Color.parseColor("#000011"));
			creditsTextView.setText("Note Recognizer+");
			creditsTextView.setBackgroundColor(Color.parseColor("#264968"));
		}
		
		soundpool = new SoundPool(2, android.media.AudioManager.STREAM_MUSIC, 0);
		soundId1=soundpool.load(this, R.raw.noterecognizer_bell_vervolg, 1);
		soundId2=soundpool.load(this, R.raw.noterecognizer_bell_start, 1);
		
	    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
	    wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyMediaPlayer");
	    // The lock is acquired together with setting started to true. onResume then finds started
	    // true and does not acquire it a second time.
	    wakeLock.acquire();
		
		// Oppervlak van het scherm uitrekenen
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		// Pixels are converted to dp: 1080 px at 480 dpi gives 360 dp.
		int dpWidth = width * 160 / densityDpi;
		int dpHeight = height * 160 / densityDpi;
		screenOppervlak = dpWidth * dpHeight;
		if (started == false){
	        started = true;
	        recordTask = new RecordAudio();
	        recordTask.execute((Void[])null);
	    }	
		
		// Starten Introductie
		ImageButton info = (ImageButton) findViewById(R.id.info_button);
		info.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	
				Intent intent = new Intent(getApplicationContext(), Introduction.class);
	    		startActivity(intent);
      	
	        }
	    });
		
		// Starten activity voor live notatie
		ImageButton scoreActivity = (ImageButton) findViewById(R.id.livenotation_button);
		scoreActivity.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {

				// Audiorecord gebruik uitschakelen
				if (started ==true){
	       			recordTask.cancel(true);
	       			started=false;
	       			recordTask=null;
	       			wakeLock.release();
		 		}
				
				Timer t = new Timer();
				// The start is delayed by 350 ms.
				t.schedule(new TimerTask() {
					public void run() {
					
						// Kies tussen score of interstitial
						Random rand = new Random();
				      	// n is 0..7, so the interstitial screen is chosen for n of 0 or 1, two
				      	// times in eight. Forcing n to 2 always opens the score screen.
				      	int  n = rand.nextInt(8);
				      	
				      	// Interstitials verwijderd
				      	if (advertentiesVerwijderd)n=2;
				      	// Ga naar interstitial of naar Scoreweergave
				      	if (n>1){
				  			Intent intent = new Intent(getApplicationContext(), CreateScoreActivity.class);
				      		startActivity(intent);
				      	} else {
				      		Intent intent = new Intent(getApplicationContext(), InterstitialActivity.class);
				    		startActivity(intent);
				      	}
						// The task cancels its own Timer so the timer thread ends after this
						// single run.
						t.cancel();
					}
						
			      }, 350);
			      
			}
		});
		
		// Naar instellingen
		ImageButton settings = (ImageButton) findViewById(R.id.button_settings);
		settings.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	
	        	Timer t = new Timer();
				t.schedule(new TimerTask() {
					public void run() {
	        	
			      	Intent intent = new Intent(getApplicationContext(), Settings.class);
			  		startActivity(intent);
			  		t.cancel();
						
			      }
				}, 350);
			      
			      
	        }
	    });
		
		// Laad instellingen uit voorkeursbestand
		
		bufferSizeIngesteld = sp.getInt("bufferSizeIngesteld", 6);
		gevoeligheid = sp.getInt("gevoeligheid", 10);
		schaalKeuze = sp.getInt("schaalKeuze", 0);
		A = sp.getInt("A", 0);
		transposition = sp.getInt("transposition", 0);
		
		// Survey initialisation only happens while ads are not removed.
		if (advertentiesVerwijderd==false) PollFish.init(this, "YOUR_POLLFISH_API_KEY", Position.BOTTOM_RIGHT, 90);

		// Ontvang waarde voor gekocht-niveau
		Bundle extras = getIntent().getExtras();
		// getInt returns 0 when the extra is absent, leaving the purchase text unchanged.
		if (extras !=null) gekocht = extras.getInt("gekocht");
		if (gekocht==1){
			creditsTextView.setTextColor(Color.WHITE);
			creditsTextView.setText("Thank you for your purchase!");
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// This method re-inflates the layout, so every view lookup and listener from onCreate is
		// repeated here. frequentieTextView and nootnaamImageView must point to the new views before
		// the next progress update.
		setContentView(R.layout.main_ads);
        
        // Haal opgeslagen instellingen op, layout is hetzelfde
		SharedPreferences sp = getSharedPreferences("note_recognizer_prefs", MODE_PRIVATE);
		advertentiesVerwijderd = sp.getBoolean("advertentiesVerwijderd", false); 
		
		// Laad instellingen uit voorkeursbestand
				
		bufferSizeIngesteld = sp.getInt("bufferSizeIngesteld", 6);
		gevoeligheid = sp.getInt("gevoeligheid", 10);
		schaalKeuze = sp.getInt("schaalKeuze", 0);
		A = sp.getInt("A", 0);
		transposition = sp.getInt("transposition", 0);
		
		// Starten Introductie
		ImageButton info = (ImageButton) findViewById(R.id.info_button);
		info.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	
				Intent intent = new Intent(getApplicationContext(), Introduction.class);
	    		startActivity(intent);
      	
	        }
	    });
		
		// Starten activity voor live notatie
		ImageButton scoreActivity = (ImageButton) findViewById(R.id.livenotation_button);
		scoreActivity.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {

				// Audiorecord gebruik uitschakelen
				if (started ==true){
	       			recordTask.cancel(true);
	       			started=false;
	       			recordTask=null;
	       			wakeLock.release();
		 		}
				
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					public void run() {
					
						// Kies tussen score of interstitial
						Random rand = new Random();
				      	int  n = rand.nextInt(8);
				      	
				      	// Interstitials verwijderd
				      	if (advertentiesVerwijderd)n=2;
				      	// Ga naar interstitial of naar Scoreweergave
				      	if (n>1){
				  			Intent intent = new Intent(getApplicationContext(), CreateScoreActivity.class);
				      		startActivity(intent);
				      	} else {
				      		Intent intent = new Intent(getApplicationContext(), InterstitialActivity.class);
				    		startActivity(intent);
				      	}
						t.cancel();
					}
						
			      }, 350);
			      
			}
		});
		
		// Naar instellingen
		ImageButton settings = (ImageButton) findViewById(R.id.button_settings);
		settings.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	
	        	Timer t = new Timer();
				t.schedule(new TimerTask() {
					public void run() {
	        	
			      	Intent intent = new Intent(getApplicationContext(), Settings.class);
			  		startActivity(intent);
			  		t.cancel();
						
			      }
				}, 350);
			      
			      
	        }
	    });
		
		frequentieTextView = (TextView) findViewById(R.id.testresultaat);
		nootnaamImageView = (ImageView) findViewById(R.id.nootnaam2);
		TextView creditsTextView = (TextView) findViewById(R.id.credits);
        creditsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
        // Aanpassen kleur tekst
		if (advertentiesVerwijderd){
			creditsTextView.setTextColor(Color.parseColor("#000011"));
			creditsTextView.setText("Note Recognizer+");
			creditsTextView.setBackgroundColor(Color.parseColor("#264968"));
		}
		
		// Ontvang waarde voor gekocht-niveau
		Bundle extras = getIntent().getExtras();
		if (extras !=null) gekocht = extras.getInt("gekocht");
		if (gekocht==1){
			creditsTextView.setTextColor(Color.WHITE);
			creditsTextView.setText("Thank you for your purchase!");
		}
		
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Acquire and release follow the started flag, so the lock is held exactly while a
        // recording task runs.
        if ( started ==false){
        	
        	// Zorg er voor dat scherm altijd actief is.
	    	wakeLock.acquire();
	    	
        	started = true;
            recordTask = new RecordAudio();
            recordTask.execute((Void[]) null);
        }
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundpool.release();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        if ( started ==false){
        	
        	// Zorg er voor dat scherm altijd actief is.
	    	wakeLock.acquire();
	    	
        	started = true;
            recordTask = new RecordAudio();
            recordTask.execute((Void[]) null);
            Log.d("NoteRecognizer","onRestart geactiveerd");
        }
    }
	
	/**
     * Called when the system is about to send the application to the background.
     */
    @Override
    protected void onPause() {
    	
        super.onPause();
        Log.d("NoteRecognizer","onPause geactiveerd");
        if ( started ==true){
        	
       		recordTask.cancel(true);
       		started=false;
       		recordTask=null;
       		
       		// Zet automatische uitschakeling scherm weer terug
 	    	wakeLock.release();
    	}
    }
    
    @Override
    protected void onStop() {
    	
        super.onStop();
        Log.d("NoteRecognizer","onStop geactiveerd");
        if ( started ==true){
        	
       		recordTask.cancel(true);
       		started=false;
       		recordTask=null;
       		
       		// Zet automatische uitschakeling scherm weer terug
 	    	wakeLock.release();
    	}
    	
    }
    
    @Override
    public void onBackPressed() {
    		Log.d("NoteRecognizer","Backpressed, recordTask cancel");
    	if ( started ==true){
        	
       		recordTask.cancel(true);
       		started=false;
       		recordTask=null;
       		wakeLock.release();
    	}
       	moveTaskToBack(true);
    }
    
    /**
     * This is the main class, which does all the detection, filtering and other protocols.
     */
    private class RecordAudio extends AsyncTask<Void, Double, Void> {
    	
    	@Override
    	protected void onProgressUpdate(Double... pitch_frequency) {
    		
    		// With RoundingMode.DOWN the value is truncated to one decimal: 440.57 shows as
    		// "440.5". All integer digits are still printed.
    		DecimalFormat df = new DecimalFormat("##.#");
            df.setRoundingMode(RoundingMode.DOWN);
            
            
            String pitch_freq_rounded = df.format(pitch_frequency[0]);
    	
           	frequentieTextView.setText(pitch_freq_rounded);
           	
           	
           	
           	String nootnaam[] = nootToewijzen(pitch_frequency[0]);
           	// Bepaal juiste oktaafnummer.
           	oktaafNummer = oktaafnummerBepalen(pitch_frequency[0]);
           	
           	
           	// Gezongen noot weergeven
           	frequentieTekenen(nootnaam[0],nootnaam[1],schaalKeuze,oktaafNummer);
           	// Verschil de cents
           	verschilCents(pitch_frequency[0]);
       	
           	
        	if (resultaatAudiorecord==false) showDialog();
           	
    	}
        
        @Override
        protected Void doInBackground(Void... params) {
        	
        	
        	if (!isCancelled())
        	{
        	
            // Create an instance of the AudioRecord class 
        	AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                    sampleRate, channelConfiguration,
                    audioEncoding, bufferSize*bufferSizeIngesteld);
         	short[] audioData = new short[blockSize];
         	short[] audioData_compr2 = new short[blockSize/2];
         	short[] audioData_compr4 = new short[blockSize/2];
         	double[] dData = new double[blockSize*2];
         	
         	DoubleFFT_1D fft = new DoubleFFT_1D(blockSize);
         	
         	//Start recording
         	try {
         		audioRecord.startRecording();
         	} catch(IllegalStateException e){
         		// If recording cannot start, the first read fails: the loop then publishes once, so
         		// onProgressUpdate shows the dialog on the UI thread, and ends.
         		resultaatAudiorecord=false;
         	}
         	double somAgem;
         
         	// While de Activity Running, do all this:
         	while (started && !isCancelled()){
         		
         		// read from audioRecord to audioData array; a read error ends the loop
         		if (audioRecord.read(audioData, 0, blockSize) < 0) {
         			publishProgress(0.0);
         			break;
         		}
         		
         		// Low pass filter van het audiosignaal
         		audioData = LowPassFilter(audioData, 10);
         		
         		// Hanning Window
         		audioData = HanningWindow(audioData, 0, blockSize);
         		
         		// Variable ampTotaal needed for detection of input signal
         		double ampTotaal=0;
                     			
             	
             	// Convert array to the dData for the FFT
             	for (int i = 0; i < blockSize; i++){
             		// The FFT input is interleaved: real part at 2i, imaginary part at 2i+1. That
             		// is why dData has room for blockSize*2 values. Dividing by 32768 scales
             		// 16-bit samples into -1..1.
             		dData[2*i] = audioData[i] / 32768.0; // signed 16 bit
             		dData[2*i+1] = 0.0;
             		// Add the amplitude per double pair of data into a total amplitude
             		// Needed for noise detection function
             		ampTotaal =ampTotaal+audioData[i]*audioData[i];
             	}
             	
             	// The threshold tracks the sensitivity setting: the default 10 gives an RMS
             	// threshold of 100 in raw sample units.
             	inputDrempel = 10*gevoeligheid;
             		
                // Bepalen getal wat de Input bepaald.	
             	somAgem = Math.sqrt(ampTotaal/blockSize);
                if (somAgem > inputDrempel) {
                	input = true;
                } else {
                	input = false;
                }
                
             	// Do the FFT
         		fft.complexForward(dData);		
         		
				double max_magnitude = 0.0;
				double min_magnitude = 1000;
           				
				// Calculate the modulus of the frequencies
				for (int i=0; i<blockSize; i++) {

					magnitude[i] = Math.sqrt(dData[2*i]*dData[2*i] + dData[2*i+1]*dData[2*i+1]);

					// compressions for magnitude_comp_half[i/2] and magnitude_comp_derde[i/3]
					if (i%2==0 && i!=0){
						// Index j receives the average of bins 2j and 2j-1, so a second harmonic
						// lands on the index of its fundamental. Only indices up to 1023 are
						// written, and the array keeps its starting zeros above that.
						magnitude_comp_half[i/2]=(magnitude[i]+magnitude[i-1])/2;
						}
					if (i%3==0 && i!=0){
						// Same for the third harmonic: index j averages bins 3j, 3j-1 and 3j-2.
						// Only indices up to 682 are written.
						magnitude_comp_derde[i/3]=(magnitude[i]+magnitude[i-1]+magnitude[i-2])/3;
						}
				}

				// this in the end contains the total Magnitude per frequency
				for (int i=5; i<magnitude.length; i++) {
					
				
					// Summed magnitude 
					magnitude_totaal[i]=magnitude[i]+magnitude_comp_half[i]+magnitude_comp_derde[i];
				
					// Determine the Maximum of the magnitudes (below 4000 Hz) and its frequency.
					// Also Determine the minimum of the magnitudes
					if (magnitude_totaal[i] > max_magnitude && i< (int)(4000.0*blockSize/sampleRate)) {
						max_magnitude = magnitude_totaal[i];
						//Calculate the frequency_index
						max_index = i;
					}
					if (magnitude_totaal[i] < min_magnitude){
						min_magnitude = magnitude_totaal[i];
						//Calculate the frequency_index
						min_index = i;
					}
				}    
				
				
				
				// Max_index isn't to high
				if (magnitude[max_index]/magnitude[max_index/2]<=10
						&&magnitude[max_index-(max_index/4)]<magnitude[max_index/2]/2&&max_index<170) max_index=max_index/2;
									
				// Determine if the frequency is not higher then in reality:
				// check for a stronger fundamental at 0.4 times the index
				if (((magnitude[(int)(max_index*0.4)] != 0 ) && (max_index < 440.0*blockSize/sampleRate)) &&
						(magnitude[max_index]/magnitude[(int)(max_index*0.4)] < 12)){
					max_index = (int) (max_index*0.4);
				}
				// check for a stronger fundamental at two thirds of the index
				if ((magnitude[(int)(max_index*0.666)] != 0 ) &&
						(magnitude[max_index]/magnitude[(int)(max_index*0.666)] < 12)){
					max_index = (int) (max_index*0.666);
				}
				
				 
             	    	              
            	// A pitch is only reported when the RMS passed the threshold and the peak lies
            	// above bin 7 (about 31 Hz). Otherwise 0 is published.
            	if ((input==true) && (max_index >7)) {
				
					//Calculate the frequency
					pitch_frequency = (double) max_index*sampleRate/blockSize;
					
					/*
					 * This should improve the frequency_estimation to normal fft frequency.
					 */
					if (max_index>0){
						// Moves the estimate towards the stronger neighbour bin. For neighbours 6
						// and 2 around a peak of 10 the factor is (8 - 4)/8 = 0.5, so 0.6 Hz is
						// subtracted. max_index stays below 1024, so max_index + 1 is still inside
						// the arrays.
						if (magnitude_totaal[max_index-1]>magnitude_totaal[max_index+1]){
							double factor_interpolatie=(magnitude_totaal[max_index]-magnitude_totaal[max_index+1]-(magnitude_totaal[max_index]-magnitude_totaal[max_index-1]))/(magnitude_totaal[max_index]-magnitude_totaal[max_index+1]);
							pitch_frequency-= 1.2 * factor_interpolatie;
						} else {
							double factor_interpolatie=(magnitude_totaal[max_index]-magnitude_totaal[max_index-1]-(magnitude_totaal[max_index]-magnitude_totaal[max_index+1]))/(magnitude_totaal[max_index]-magnitude_totaal[max_index-1]);
							pitch_frequency+= 1.4 * factor_interpolatie;
						}
					}
		
				} else{
					pitch_frequency = 0;          	
				}
				          
                // Progress-update for the UI    
            	publishProgress(pitch_frequency);  
            	

         	}   // While started==true
         	
         	// Stop recording.
         	try{
	         	// stop() throws IllegalStateException when recording never started; release()
	         	// follows either way.
	         	audioRecord.stop();
         	} catch (IllegalStateException e) {
         		Log.e("Stop failed", e.toString());
         	}
         	audioRecord.release();
         	Log.d("Intonation Trainer", " AudioRecord is RELEASED in Noterecognizer Activity");
         	return null;
        	}
		else
		{
           return null;
		}
	
	}// DoinBackground
    
@Override
 protected void onPostExecute(Void result) {

	Log.d("Intonation Trainer", " Asynctask AFGELOPEN in Noterecognizer Activity");
    
  }

}
    /**
     * Here filters and other methods that are used to improve signal procesing can added.
     */


    	
    	public static short[] HanningWindow( short[] signal_in, int pos, int size )
    	{
    	   for (int i = pos; i < (pos+size); i++){
    			  // Hann window 0.5(1 - cos(2πn/N)), applied in place. The first sample becomes 0,
    			  // and pos + size must not exceed the array length.
    			  signal_in[i] = (short) (signal_in[i] * 0.5 * (1.0 - Math.cos(2.0*Math.PI*(i-pos) / size)));
    	   }
    	   return signal_in;
    	}

    	public short[] BlackmanWindow( short[] signal_in, int pos, int size )
    	{
    	    for (int i = 0; i <size ; i++){
    	         // Blackman window 0.42 - 0.5cos(2πi/N) + 0.08cos(4πi/N), applied in place from
    	         // index 0.
    	         signal_in[i] = (short) (signal_in[i] * (0.42 -( (0.5 * Math.cos((2.0*Math.PI*i)/size)) - (0.08*Math.cos((4.0*Math.PI*i)/size)))));
    	    }
    		return signal_in;
    	}



    	public static short[] LowPassFilter( short[] signal_in, int smoothing )
    	{

    		// One-pole smoothing in place: each output moves 1/smoothing of the way towards the
    		// new sample, which is 10% for smoothing 10. The array needs at least one element, and
    		// the first sample is left unchanged.
    		double value = signal_in[0];
    		for (int i = 1; i < signal_in.length; i++)
    		{
    		    double currentValue = signal_in[i];
    		    value += (currentValue - value) / smoothing;
    		    signal_in[i] = (short) value;
    		}

    		return signal_in;
    	}



    	public double afronden(double getal)
    	{
    		// Rounds to two decimals: 3.14159 gives 3.14.
    		return (double)Math.round(getal*100)/100;
    	}




    	/**
    	 * The parameter frequency is the detected pitch. A must be 0 or 1 to select a row of the
    	 * reference table, and schaalKeuze must be 0..7.
    	 */
    	public String[] nootToewijzen(double frequency)
    	{

    		String nootNaam[]={"",""};
    		double sampleFreqenties[][] = {{220, 233.08, 246.94, 261.63,  277.18, 293.66, 311.13, 329.63, 349.23, 369.99, 392.0, 415.3},
    				{207.5 , 219.84, 232.91, 246.76, 261.44, 276.98, 293.45, 310.9, 329.39, 348.98, 369.73, 391.71}};

    		String[][] SampleNamen =      {{"A","A","B","C","C","D","D","E","F","F","G","G"}, //Amerikaanse samplenamen
					{"A","B","B","C","D","D","E","E","F","G","G","A"}, //Britse samplenamen
					{"A","B","H","C","C","D","D","E","F","F","G","G"}, //Duitse samplenamen normaal
						{"A","B","H","C","D","D","E","E","F","G","G","A"}, //Duitse samplenamen diesisbeweeglijk
						{"D","n","N","S","r","R","g","G","m","M","P","d"}, //Indische samplenamen Carnatisch
								{"Da","n","Ni","Sa","r","Re","g","Ga","Ma","p","Pa","d"}, //Indische samplenamen Hindoestaans
								{"La","La","Si","Do","Do","Re","Re","Mi","Fa","Fa","So","So"}, //Zuid Europese samplenamen normaal
								{"La","Si","Si","Do","Re","Re","Mi","Mi","Fa","So","So","La"}}; //Zuid Europese samplenamen diesisbeweeglijk


    		String[][] Accidentals =      {{"","#","","","#","","#","","","#","","#"}, //Amerikaanse samplenamen
						{"","b","","","b","","b","","","b","","b"}, //Britse samplenamen
    										{"","","","","#","","#","","","#","","#"}, //Duitse samplenamen normaal
						{"","","","","b","","b","","","b","","b"}, //Duitse samplenamen diesisbeweeglijk
    										{"","","","","","","","","","","",""}, //Indische samplenamen Carnatisch
						{"","b","","","b","","b","","","b","","b"}, //Indische samplenamen Hindoestaans
						{"","#","","","#","","#","","","#","","#"}, //Zuid Europese samplenamen normaal
						{"","b","","","b","","b","","","b","","b"}}; //Zuid Europese samplenamen diesisbeweeglijk


    		for(int k=0;k<12; k++){
    			// Grenzen op een kwart toon boven en onder de noot
    			double nootFreqBovengrens = sampleFreqenties[A][k] * 1.0293022;
    			double nootFreqOndergrens = sampleFreqenties[A][k] * (sampleFreqenties[A][k]/nootFreqBovengrens);
    			// Octave multiples of the input are tested too, so 110 Hz and 440 Hz both match
    			// the 220 Hz row. The loop does not stop on a match, so on a shared boundary the
    			// higher k wins.
    			if (((frequency>=nootFreqOndergrens)&&(frequency<=nootFreqBovengrens)) ||
    				    ((frequency/2)>=nootFreqOndergrens)&&((frequency/2)<=nootFreqBovengrens)||
    				    ((frequency*2)>=nootFreqOndergrens)&&((frequency*2)<=nootFreqBovengrens) ||
    				    ((frequency*4)>=nootFreqOndergrens)&&((frequency*4)<=nootFreqBovengrens) ||
    				    ((frequency/4)>=nootFreqOndergrens)&&((frequency/4)<=nootFreqBovengrens) ||
    				    ((frequency/8)>=nootFreqOndergrens)&&((frequency/8)<=nootFreqBovengrens)){
    					// A single wrap keeps m in 0..11 only while transposition stays between
    					// -12 and 12.
    					int m = k+transposition;
    					if (m>11) m-=12;
    					if (m<0) m+=12;
    					nootNaam[0] = SampleNamen[schaalKeuze][m];
    					nootNaam[1] = Accidentals[schaalKeuze][m];
    					// These octave boundaries differ from the ones in oktaafnummerBepalen and
    					// only feed nootnummerOpslag.
    					if (frequency<107) oktaafNummerInt=1;
    					if (frequency>=107 && frequency<213) oktaafNummerInt=2;
    					if (frequency>=213 && frequency<426) oktaafNummerInt=3;
    					if (frequency>=426 && frequency<855) oktaafNummerInt=4;
    					if (frequency>=855 && frequency<1710) oktaafNummerInt=5;
    					if (frequency>=1710 )oktaafNummerInt=6;
    					// Example: 220 Hz matches k=0 in octave 3, giving 36 + 0 - 12 +
    					// transposition = 24 + transposition.
    					nootnummerOpslag = (oktaafNummerInt*12)+k-12+transposition;
    				}
    			
    			}
    		// nootNaam[0] still holds its initial literal only when no band matched. In that case
    		// the stored note number is cleared.
    		if (nootNaam[0]=="") nootnummerOpslag=0;
    	
    		
    		return nootNaam;

    		}
    		
    	// Verschil in cents
        	public void verschilCents(double frequency){
        		
        		double sampleFreqenties[][] = {{220, 233.08, 246.94, 261.63,  277.18, 293.66, 311.13, 329.63, 349.23, 369.99, 392.0, 415.3},
        				{207.5 , 219.84, 232.91, 246.76, 261.44, 276.98, 293.45, 310.9, 329.39, 348.98, 369.73, 391.71}};
        		
        		// If no band matches, cents keeps its previous value. The gauge only zeroes it
        		// when there is no input.
        		for(int k=0;k<12; k++){
        			double nootFreqBovengrens = sampleFreqenties[A][k] * 1.0293022;
        			double nootFreqOndergrens = sampleFreqenties[A][k] * (sampleFreqenties[A][k]/nootFreqBovengrens);
        			
        			if (((frequency>=nootFreqOndergrens)&&(frequency<=nootFreqBovengrens)) ||
        				    ((frequency/2)>=nootFreqOndergrens)&&((frequency/2)<=nootFreqBovengrens)||
        				    ((frequency*2)>=nootFreqOndergrens)&&((frequency*2)<=nootFreqBovengrens) ||
        				    ((frequency*4)>=nootFreqOndergrens)&&((frequency*4)<=nootFreqBovengrens) ||
        				    ((frequency/4)>=nootFreqOndergrens)&&((frequency/4)<=nootFreqBovengrens) ||
        				    ((frequency/8)>=nootFreqOndergrens)&&((frequency/8)<=nootFreqBovengrens)) 
        					{
            					// Turns the frequency ratio into cents: a ratio of 2 gives about
            					// 1200. The corrections below fold matches one to three octaves away
            					// back towards 0, so 440 Hz against 220 Hz yields 0.
            					cents = (int)(1200 * 3.322038403 * Math.log10(frequency/sampleFreqenties[A][k]));
            				// Correctie voor de halve noten, wanneer de cents verkeerd om aangegeven worden
            					if (cents>=2350) cents-=2400;
            					if (cents<=-2350) cents+=2400;
            					if (cents>=1150) cents-=1200;
            					if (cents<=-1150) cents+=1200;
            			}
        		}
        		
        		// Roep functie aan om de balkgrafiek verschil cents te tekenen.
        		 balkgrafiekCentsVerschillen(cents);
            			
        	}
        	
        	int tellerCentsWijzer=0;
            int[] arrayCentsWijzer = new int[12];
        	
            
        	private void balkgrafiekCentsVerschillen(int cents) {
				

				int r = 190;
				double hoek;
				float x,y;

				// Inladen graphic in beeldcentraal
				ImageView grafiekImageView = (ImageView) findViewById(R.id.grafiek);
				// The gauge is drawn on a fresh 430x220 bitmap every update, with the pivot at the
				// bottom edge.
				Bitmap bmp = Bitmap.createBitmap(430, 220, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bmp);

				// Aanmaak Paint
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setStyle(Paint.Style.FILL);
				p.setColor(0xFFFF3F5C);
				p.setStrokeWidth(1f);


				// Als er geen input is of er is te weinig ruis, reset cents naar 0
				if(input==false)cents=0;
				// Within ±3 cents the needle snaps to the centre, and clearing the history avoids
				// a slow drift back from older readings.
				if(cents>-4&&cents<4){
					cents=0;
					Arrays.fill(arrayCentsWijzer,0);
				}
				
				
				
				// Array met 4 waarden
				arrayCentsWijzer[3]=arrayCentsWijzer[2];
				arrayCentsWijzer[2]=arrayCentsWijzer[1];
				arrayCentsWijzer[1]=arrayCentsWijzer[0];
				arrayCentsWijzer[0]=cents;

				//hoek berekenen bereik van 50 cents aan weerskaten van midden is 90 graden
				hoek =  180 - ((arrayCentsWijzer[0]+arrayCentsWijzer[1]+arrayCentsWijzer[2]+arrayCentsWijzer[3])/4 + 50)*1.8;
				// Roodkleurige wijzer tekenen op juiste positie
				x=(float) (Math.cos(Math.toRadians(hoek)) * r)+210;
				// Wijzer mag niet buigen, raakt rechterkant
				if(x>440) x=440;
				y=220-(float) (Math.sin(Math.toRadians(hoek)) * r);
				c.drawLine(x, y, 210f, 220f, p);
				
				
				

				// Teken de circle op de schaal
				float rSchaal = 200;
				float hoekSchaal = 0,xSchaal,ySchaal;
				String[] text = new String[11];

				text[0] = "+50";
				text[1] = "+40";
				text[2] = "+30";
				text[3] = "+20";
				text[4] = "+10";
				text[5] = "0";
				text[6] = "-10";
				text[7] = "-20";
				text[8] = "-30";
				text[9] = "-40";
				text[10] = "-50";

				for (int i = 0;i<11;i++){

					// Scale dots are placed every 18° on radius 200 around the needle pivot (210,
					// 220). The first label "+50" is at 0° (right) and "-50" is at 180° (left).
					ySchaal = 220 - (float) Math.sin(Math.toRadians(hoekSchaal)) * rSchaal;
					xSchaal = 210 + (float) Math.cos(Math.toRadians(hoekSchaal)) * rSchaal;

					p.setColor(0xFF00CCFF);
					// Lampje tekenen op specifiek locatie
					c.drawCircle(xSchaal, ySchaal, 2f, p);
					hoekSchaal=hoekSchaal+18;
					// Tekst schrijven op juiste locatie
					p.setTextSize(14f);
					c.drawText(text[i], xSchaal-3, ySchaal-10, p);

				}
				
				// Teken de cirkel waar wel wijzer door afgebeelt wordt.
				c.drawCircle(210, 220, 20f, p);
				grafiekImageView.setImageBitmap(bmp); 

			}
        	
        	private void frequentieTekenen(String nootnaam, String accidental, int schaalKeuze, String oktaafNummer)
        	{
        			
        			Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        			Canvas c = new Canvas(bmp);
        			
        			// Aanmaak Paint
    				Paint p = new Paint();
    				p.setAntiAlias(true);
    				p.setStyle(Paint.Style.FILL);
    				p.setColor(0xFF012D38);
    				p.setStyle(Paint.Style.STROKE);
    				c.drawCircle(100, 100, 90, p);
    				p.setColor(0xFF00CCFF);
    				p.setStyle(Paint.Style.FILL);
    				p.setTextSize(22f);
    				c.drawText(oktaafNummer, 135, 140, p);
    				Typeface tf = Typeface.create("Helvetica",Typeface.BOLD);
        			p.setTypeface(tf);
        			
        			// Code voor het zetten nootnaam als text in grafiek view, aanpassing positie en lettergrootte wanneer nodig
        			if (accidental!="" && schaalKeuze<=3) { 
        				p.setTextSize(80f);
        				c.drawText(nootnaam, 54, 128, p);
        				p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        				p.setTextSize(76f);
        				c.drawText(accidental, 102, 128, p);
        				
        				
        		 	} else if (schaalKeuze == 4 || schaalKeuze == 5) {
        		 		if (nootnaam=="S"||nootnaam=="R"||nootnaam=="G"||nootnaam=="P"||nootnaam=="D"||nootnaam=="N"){
        					p.setTextSize(80f);
        			 		c.drawText(nootnaam, 73, 129, p);
    					} else if (nootnaam=="M") {
    						p.setTextSize(80f);
    				 		c.drawText(nootnaam, 66, 129, p);
    					} else if (nootnaam=="m") {
    						p.setTextSize(80f);
    				 		c.drawText(nootnaam, 67, 120, p); 
    					} else if (nootnaam=="r") {
    						p.setTextSize(80f);
    				 		c.drawText(nootnaam, 80, 120, p); 
    					} else {
    						p.setTextSize(80f);
    				 		c.drawText(nootnaam, 77, 120, p); 
    					}
        			} else if (schaalKeuze == 6 || schaalKeuze == 7) {
        		 		if (accidental!=""){
	        	 			p.setTextSize(70f);
	    					c.drawText(nootnaam, 40, 125, p);
	    					p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
	    					p.setTextSize(66f);
			       	 		c.drawText(accidental, 122, 125, p);
        		 		} else {
    						p.setTextSize(70f);
    						c.drawText(nootnaam, 60, 125, p);
    						p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
    					}
    				} else {
    				p.setTextSize(80f);
    				c.drawText(nootnaam, 73, 128, p);	
    				}
        			// Beeld noot af
        			nootnaamImageView.setImageBitmap(bmp);
        			
        	}
        	// Bepalen oktaafnummer door daadwerkelijke frequentie
        	String oktaafnummerBepalen(double freq){
        		
        		// The boundaries double per octave, for example 220 Hz gives "3". Below 63.575 Hz
        		// the label is empty. The field is updated as well as returned.
        		if (freq<63.575) oktaafNummer="";
    			if (freq>=63.575 && freq<127.14) oktaafNummer="2";
    			if (freq>=127.14 && freq<254.28) oktaafNummer="3";
    			if (freq>=254.28 && freq<508.56) oktaafNummer="4";
    			if (freq>=508.56 && freq<1017.12) oktaafNummer="5";
    			if (freq>=1017.12 && freq<2034.24) oktaafNummer="6";
    			if (freq>=2034.24 )oktaafNummer="7";
    			
    			return oktaafNummer;
        		
        	}
        	
        	void showDialog(){
        		alertDialog.setTitle("Something is not working correctly...");
        		String messageAudiorecord = "Your audio record function does not respond, so your sounds are not detected. "+
        				"Most likely an other app is still using the audio right now. Close down the other app that uses sound recording. "+
        				"Please read 'troubleshooting' in the introduction of this app, or startup your device again.\n";
        		alertDialog.setMessage(messageAudiorecord);
            	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int which) {
            		}
            	});
            	alertDialog.show();
            	// Resetting the flag shows the dialog once, since the worker never sets it to
            	// false again.
            	resultaatAudiorecord=true;
        		
        	}


    	}
