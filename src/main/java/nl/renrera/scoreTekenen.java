/*
 * Renders a note list as music notation and, separately, as a grid of note names. Each drawing is
 * made on a new bitmap that is handed to one of the two ImageViews passed to the constructor. The
 * constructor records the display density and whether the device is in portrait, and both drawing
 * methods use that flag for canvas size and layout. notenTekenen first draws every staff through
 * notenbalkTekenen, then walks 99 parallel entries of name, octave, duration, measure number and
 * marker, placing stems, heads, flags, beams, rests, accidentals, ledger lines and ties.
 * notennamenTekenen places one name per entry on a four-beat grid, with one text row per measure.
 */
package nl.renrera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class scoreTekenen {

    Context ctx;
    /**
     * Drawing cursor shared with notenbalkTekenen, which resets x and y at the start of each call.
     */
    int x = 0;
    int xend = 0;
    int y = 0;
    int yend = 0;
    /**
     * Cleared once in the constructor for landscape; canvas size, measures per staff line, bar
     * lines and rest positions all branch on it.
     */
    boolean portrait = true;
    /**
     * Selects the flat spelling table in notenTekenen, which also switches queued accidentals from
     * sharp signs to flat signs.
     */
    boolean gebruikMollen = false;
    /**
     * Read only when choosing the clef bitmap in notenbalkTekenen; note positions do not depend on
     * it.
     */
    boolean oktaafOmhoog = false;
    Bitmap bmp;
    Canvas c;
    Paint p;
    BitmapDrawable bmpDraw;
    ImageView notenbalken;
    ImageView notennamen;
    int orientatie;
    /**
     * Screen density in dpi, stamped on each loaded resource bitmap before it is scaled to a fixed
     * pixel size.
     */
    int density;

    /**
     * Portrait canvas size for the staff image; notenTekenen replaces both with 1600 by 830 when
     * not in portrait, and since portrait is fixed at construction they stay consistent per
     * instance.
     */
    int w = 830; int h = 1350;

    public scoreTekenen(Context context, ImageView notenbalken, ImageView notennamen, boolean gebruikMollen, boolean oktaafOmhoog){
        this.notenbalken = notenbalken;
        this.notennamen = notennamen;
        this.gebruikMollen = gebruikMollen;
        this.oktaafOmhoog = oktaafOmhoog;
        ctx = context;
        schermDensity();

        // Orientation is read once, so an instance built before a rotation keeps the old layout;
        // only landscape clears portrait.
        orientatie = ctx.getResources().getConfiguration().orientation;
        if (orientatie == Configuration.ORIENTATION_LANDSCAPE) { portrait = false; }
    }


    void schermDensity(){
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        density = dm.densityDpi;
    }


    /**
     * Expects rows of note names ("R" for a rest), octave numbers, durations in sixteenths,
     * measure numbers and a marker row, the middle three holding integers as strings. Entry 98 of
     * the measure row sizes the staff layout, and several checks read the neighbouring entries i-1
     * and i+1.
     */
    void notenTekenen(String[][] noteOctaveDurationMeasure) {

        // Landscape switches to a wide, short canvas that holds up to four measures per staff
        // line.
        if (!portrait) {  w = 1600; h = 830;  }

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint();
        p.setAntiAlias(true);

        // ystart is the top line of the first staff, stepped by 200 per staff; xstok is the stem x
        // that walks right through a measure slot, and ystok the stem top, recomputed for each
        // note.
        int ystart = 150; int stoklengte = 55; int xstok = 35; int ystok = 35;

        // Rows 0 and 1 pair sharp spellings with scale degrees 1 to 7, rows 2 and 3 flat
        // spellings. A sharp shares the degree of the natural below it (C# is 1, like C), a flat
        // takes the degree above (Db is 2, like D), so the head lands on the natural's line and a
        // sign marks the change.
        String[][] notenNamen = {
                {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"},
                {"1", "1", "2", "2", "3", "4", "4", "5", "5", "6", "6", "7"},
                {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"},
                {"1", "2", "2", "3", "3", "4", "5", "5", "6", "6", "7", "7"}
        };

        // variabeleRegelIncrement grows by nieuweRegelConstante each time notes wrap to a new
        // staff, shifting every y position computed after that.
        int nieuweRegelConstante = 200; int variabeleRegelIncrement = 0;
        // One more than the measure number in entry 98. Example: a last measure of 3 gives 4,
        // which in portrait makes 4/2 = 2 staves of two slots, leaving the final slot empty.
        int aantalmaten = Integer.parseInt(noteOctaveDurationMeasure[3][98]) + 1;

        // yVlagEerste holds the stem top of the first eighth of an open beamed pair, with 0
        // meaning none is open; countDurations is the running position in the measure in
        // sixteenths; sharp and flat carry a queued accidental until it is drawn.
        int yVlagEerste=0; int countDurations=0; boolean sharp=false; boolean flat=false;


        int aantregels=1;
        if (portrait) {
            // Portrait puts two measures on each staff, so aantalmaten/2 staves are drawn; an
            // aantalmaten of 5 gives 2 staves.
            for (int i = 0; i<(aantalmaten/2); i++){
                notenbalkTekenen(p,c,ystart,aantalmaten,i,aantregels);
                ystart+=nieuweRegelConstante;
            }
        } else{
            // Four measures fit on a landscape line: counts up to 5 use one line, 6 to 9 use two,
            // and anything above 9 uses three.
            if (aantalmaten > 5 && aantalmaten <=9) aantregels = 2;
            if (aantalmaten > 9) aantregels = 3;
            for (int i = 0; i<aantregels; i++){
                notenbalkTekenen(p,c,ystart,aantalmaten,i,aantregels);
                ystart+=nieuweRegelConstante;
            }
        }

        // notenbalkTekenen leaves a thin, dark stroke on the shared Paint, so fill, colour and
        // width are set again before notes are drawn.
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        p.setStrokeWidth(4);

        // Each glyph is loaded from resources, tagged with the screen density and scaled to a
        // fixed size in canvas pixels, so it fits the fixed coordinates used below.
        Drawable myDrawable = ctx.getResources().getDrawable(R.drawable.dichte_noot_voor_noterecognizer);
        Bitmap dichtenoot = ((BitmapDrawable) myDrawable).getBitmap();
        dichtenoot.setDensity(density);
        dichtenoot=Bitmap.createScaledBitmap(dichtenoot, 22, 20, true);

        Drawable myDrawable2 = ctx.getResources().getDrawable(R.drawable.open_noot_voor_noterecognizer);
        Bitmap opennoot = ((BitmapDrawable) myDrawable2).getBitmap();
        opennoot.setDensity(density);
        opennoot=Bitmap.createScaledBitmap(opennoot, 22, 20, true);

        Drawable myDrawable3 = ctx.getResources().getDrawable(R.drawable.vlag_achtste_los_klein);
        Bitmap vlagachtste = ((BitmapDrawable) myDrawable3).getBitmap();
        vlagachtste.setDensity(density);
        vlagachtste=Bitmap.createScaledBitmap(vlagachtste, 23, 55, true);

        Drawable myDrawable4 = ctx.getResources().getDrawable(R.drawable.kruis_klein);
        Bitmap kruis = ((BitmapDrawable) myDrawable4).getBitmap();
        kruis.setDensity(density);
        kruis=Bitmap.createScaledBitmap(kruis, 18, 60, true);

        Drawable myDrawable5 = ctx.getResources().getDrawable(R.drawable.vlag_achtste_los_klein_flip);
        Bitmap vlagachtste_flip = ((BitmapDrawable) myDrawable5).getBitmap();
        vlagachtste_flip.setDensity(density);
        vlagachtste_flip=Bitmap.createScaledBitmap(vlagachtste_flip, 23, 55, true);

        // The tie source stays unscaled because each tie below is scaled to its own width and
        // height.
        Drawable myDrawable6 = ctx.getResources().getDrawable(R.drawable.bindingboog);
        Bitmap bindingboogBron = ((BitmapDrawable) myDrawable6).getBitmap();
        bindingboogBron.setDensity(density);
        Bitmap bindingboog;

        Drawable myDrawable7 = ctx.getResources().getDrawable(R.drawable.herstellingsteken);
        Bitmap herstellingsteken = ((BitmapDrawable) myDrawable7).getBitmap();
        herstellingsteken.setDensity(density);
        herstellingsteken=Bitmap.createScaledBitmap(herstellingsteken, 17, 50, true);


        Drawable myDrawable8 = ctx.getResources().getDrawable(R.drawable.achtste_rust_klein);
        Bitmap achtsterust = ((BitmapDrawable) myDrawable8).getBitmap();
        achtsterust.setDensity(density);
        achtsterust=Bitmap.createScaledBitmap(achtsterust, 15, 30, true);

        Drawable myDrawable9 = ctx.getResources().getDrawable(R.drawable.kwart_rust_klein);
        Bitmap kwartrust = ((BitmapDrawable) myDrawable9).getBitmap();
        kwartrust.setDensity(density);
        kwartrust=Bitmap.createScaledBitmap(kwartrust, 22, 50, true);

        Drawable myDrawable10 = ctx.getResources().getDrawable(R.drawable.mol_klein);
        Bitmap mol = ((BitmapDrawable) myDrawable10).getBitmap();
        mol.setDensity(density);
        mol=Bitmap.createScaledBitmap(mol, 14, 45, true);

        // Title and current date go at fixed positions chosen for each canvas width.
        SimpleDateFormat currentDate = new SimpleDateFormat("dd-MM-yyyy");
        Date todayDate = new Date();
        String thisDate = currentDate.format(todayDate);
        if (portrait) {
            p.setTextSize(48);
            c.drawText("Note Recognizer", 230, 44, p);

            p.setTextSize(28);
            c.drawText(thisDate, 635, 40, p);
        } else {
            p.setTextSize(50);
            c.drawText("Note Recognizer", 620, 54, p);

            p.setTextSize(28);
            c.drawText(thisDate, 1350, 50, p);
        }


        // Entries are placed in order; xstok carries the horizontal position from note to note and
        // changes slot only at a measure boundary.
        for (int i=0; i<99; i++) {
            p.setStrokeWidth(4);
            String nootnaam = noteOctaveDurationMeasure[0][i];
            int oktaafnummer = Integer.parseInt(noteOctaveDurationMeasure[1][i]);
            int duration = Integer.parseInt(noteOctaveDurationMeasure[2][i]); // duur in zestienden

            int maatnummer = Integer.parseInt(noteOctaveDurationMeasure[3][i]);

            // Clamping keeps ystok within two octaves of octave 4, so the vertical formula below
            // stays bounded.
            if (oktaafnummer < 2) oktaafnummer=2;
            if (oktaafnummer > 6) oktaafnummer=6;
            if (portrait) {
                // Odd measures fill the left half from x 35 and even measures the right half from
                // x 435. A change from odd to even jumps right, and a change from even to odd
                // starts a staff 200 px lower. Comparing with the previous entry makes this fire
                // on the first note of a measure.
                if (maatnummer > 1){
                    if (maatnummer % 2 == 0 && (Integer.parseInt(noteOctaveDurationMeasure[3][i-1])%2) != 0)
                        xstok = 435;

                    if (maatnummer % 2 > 0 && (Integer.parseInt(noteOctaveDurationMeasure[3][i-1])%2) == 0) {
                        xstok = 35; variabeleRegelIncrement += nieuweRegelConstante;
                    }
                }
            } else {
                // Landscape slots start at x 35, 435, 825 and 1205 for measure numbers 1, 2, 3 and
                // 0 modulo 4, and each jump needs the previous entry to lie in another measure.
                if (maatnummer % 4 == 2 && (Integer.parseInt(noteOctaveDurationMeasure[3][i-1])%2) != 0)
                    xstok = 435;
                if ((maatnummer + 4) % 4 == 3 && (Integer.parseInt(noteOctaveDurationMeasure[3][i-1])%4) == 2)
                    xstok = 825;
                if (maatnummer % 4 == 0 && (Integer.parseInt(noteOctaveDurationMeasure[3][i-1])%4) != 0)
                    xstok = 1205;
                // A new line starts at measures 5 and 9, matching the maximum of three lines drawn
                // above.
                if ((maatnummer == 5 || maatnummer == 9) && (Integer.parseInt(noteOctaveDurationMeasure[3][i-1])%2) == 0) {
                    xstok = 35; variabeleRegelIncrement += nieuweRegelConstante;
                }
            }

            // Once the count reaches 16, the next note restarts it with its own duration, so it
            // marks where the current note ends in a 4/4 measure. Example: durations 4, 2, 2, 8, 4
            // give 4, 6, 8, 16 and then 4. A value not divisible by 4 means the note ends partway
            // through a beat.
            if (countDurations < 16) countDurations += duration;
            else countDurations = duration;

            // Ends as the chromatic index from C that the natural-sign checks compare against; it
            // stays 0 for a rest or an unmatched name.
            int verschil = 0;

            // trap keeps "1" when no name matches, as for a rest, so ystok is still defined.
            String trap="1";
            int molkruis=0;
            if (gebruikMollen) molkruis=2;
            for (int k = 0; k < 12; k++) {
                // == compares String references, so a name matches only when it is the same
                // instance as the table literal.
                if (notenNamen[molkruis][k]==nootnaam) {
                    verschil = k;
                    trap=notenNamen[molkruis+1][k];
                }

                // In sharp mode a black-key index moves down to its natural (F# at 6 becomes 5)
                // and a sharp is queued. The moved value is no longer a black-key index, so later
                // iterations leave it alone.
                if ((verschil == 1 || verschil == 3 || verschil == 6 || verschil == 8 || verschil == 10) && (nootnaam != "R") && (gebruikMollen != true)) {
                    verschil = k - 1;
                    sharp = true;
                }
                // In flat mode the index stays on the black key and a flat is queued.
                if ((verschil == 1 || verschil == 3 || verschil == 6 || verschil == 8 || verschil == 10) && (nootnaam != "R") && (gebruikMollen == true)) {
                    flat = true;
                }

                // Computed on every pass, but only the final trap counts. Each degree is 10 px
                // (half a staff space) and each octave 70 px. Example on the first staff: degree 1
                // in octave 4 gives 197 - 10 - 0 = 187, and degree 6 in octave 5 gives 197 - 60 -
                // 70 = 67.
                ystok = 197 - (Integer.parseInt(trap) * 10) - ((oktaafnummer - 4) * 70) + variabeleRegelIncrement;
            }
            // The advance is split, part before the note is drawn and part after, at the end of
            // the loop. A quarter moves 65 + 25 = 90 px in total. A duration of 14 or more gets 75 +
            // 90 here, plus 120 after.
            if (duration ==2) xstok +=48;
            if (duration ==4) xstok +=65;
            if (duration > 4) xstok +=75;
            if (duration >=14) xstok +=90;


            // Stems and heads are drawn here for durations 1 to 14; a 16 gets a stemless head
            // further down. Octave 4 and lower normally has the stem up, from ystok down to the
            // head; higher octaves have it down, on the left below the head.
            if (duration > 0 && duration <=14 && nootnaam !="R") {

                if (oktaafnummer <= 4) {
                    // An eighth that will open a beamed pair takes the stem direction of its
                    // partner, so the beam drawn at the second note joins two stems on the same
                    // side. These tests repeat the pair-opening test further down.
                    if (yVlagEerste == 0 && Integer.parseInt(noteOctaveDurationMeasure[1][(i+1)]) > 4 && countDurations%4 != 0
                            && Integer.parseInt(noteOctaveDurationMeasure[2][(i+1)]) == 2 && duration == 2
                            && Integer.parseInt(noteOctaveDurationMeasure[3][(i+1)]) == maatnummer
                            && noteOctaveDurationMeasure[0][(i+1)] != "R")
                    c.drawLine(xstok - 18, ystok + 110, xstok - 18, ystok + stoklengte, p);
                    else c.drawLine(xstok, ystok, xstok, ystok + stoklengte, p);
                }
                else if (yVlagEerste == 0 && Integer.parseInt(noteOctaveDurationMeasure[1][(i+1)]) <= 4 && countDurations%4 != 0
                        && Integer.parseInt(noteOctaveDurationMeasure[2][(i+1)]) == 2 && duration == 2
                        && Integer.parseInt(noteOctaveDurationMeasure[3][(i+1)]) == maatnummer
                        && noteOctaveDurationMeasure[0][(i+1)] != "R")
                    c.drawLine(xstok, ystok, xstok, ystok + stoklengte, p);
                else  c.drawLine(xstok - 18, ystok + 110 + 2, xstok - 18, ystok + stoklengte + 5, p);


                // Durations up to 6 get a filled head, with a dot for 6; longer values get an open
                // head.
                if (duration <= 6) {
                    c.drawBitmap(dichtenoot, xstok - 20, ystok + stoklengte - 4, null);
                    if (duration == 6)
                        c.drawCircle(xstok + 15, ystok + stoklengte + 5, 5, p);
                }
                else  {
                    c.drawBitmap(opennoot, xstok - 20, ystok + stoklengte - 4, null);
                    // A duration of 12 gets a dot beside the open head.
                    if (duration == 12)
                        c.drawCircle(xstok + 20, ystok + stoklengte + 5, 5, p);
                    // 10 is drawn as an open head tied to a filled eighth 50 px to the right,
                    // whose stem and flag follow the octave's direction.
                    if (duration == 10) { //binding
                        // Every tie is scaled from the resource bitmap, not from an earlier copy.
                        bindingboog = Bitmap.createScaledBitmap(bindingboogBron, 35, 12, true);
                        c.drawBitmap(bindingboog, xstok + 10, ystok + 70, null);
                        // extra achtste vlag
                        if (oktaafnummer <= 4)  {
                            c.drawLine(xstok + 70, ystok, xstok + 70, ystok + stoklengte, p);
                            c.drawBitmap(vlagachtste, xstok + 70, ystok, null);
                        }
                        else {
                            c.drawLine(xstok + 50, ystok + 110, xstok + 50, ystok + stoklengte, p);
                            c.drawBitmap(vlagachtste_flip, xstok + 50, ystok + 62, null);
                        }
                        c.drawBitmap(dichtenoot, xstok + 50, ystok + stoklengte - 4, null);
                    }
                }
                // 14 adds a dot to the open head drawn above, plus a tie to a filled eighth 60 px
                // to the right.
                if (duration == 14) {                                            //punt+binding
                    c.drawCircle(xstok + 20, ystok + stoklengte + 5, 5, p);
                    bindingboog = Bitmap.createScaledBitmap(bindingboogBron, 40, 15, true);
                    c.drawBitmap(bindingboog, xstok + 20, ystok + 70, null);
                    // extra achtste vlag
                    if (oktaafnummer <= 4) {
                        c.drawLine(xstok + 80, ystok, xstok + 80, ystok + stoklengte, p);
                        c.drawBitmap(vlagachtste, xstok + 80, ystok, null);
                    }
                    else {
                        c.drawLine(xstok + 60, ystok + 110, xstok + 60, ystok + stoklengte, p);
                        c.drawBitmap(vlagachtste_flip, xstok + 60, ystok + 62, null);
                    }
                    c.drawBitmap(dichtenoot, xstok + 60, ystok + stoklengte - 4, null);
                }

            }

            // Rests sit at fixed heights on the current staff, whatever the octave. Mixed values
            // use several glyphs, ordered by beat: for 10, a rest ending on a beat puts the eighth
            // first and the bar after it, otherwise the bar comes first.
            if (nootnaam == "R") {
                if (duration == 2) {
                    c.drawBitmap(achtsterust, xstok-10, variabeleRegelIncrement+175, null);
                }
                if (duration == 4) {
                    c.drawBitmap(kwartrust, xstok-10, variabeleRegelIncrement+160, null);
                }
                // Both beat cases of 6 draw the same quarter-then-eighth pair.
                if (duration == 6 && countDurations%4 != 0) {
                    c.drawBitmap(kwartrust, xstok-10, variabeleRegelIncrement+160, null);
                    c.drawBitmap(achtsterust, xstok+32, variabeleRegelIncrement+175, null);
                }
                if (duration == 6 && countDurations%4 == 0) {
                    c.drawBitmap(kwartrust, xstok-10, variabeleRegelIncrement+160, null);
                    c.drawBitmap(achtsterust, xstok+32, variabeleRegelIncrement+175, null);
                }
                // Bar rests use a 10 px stroke; the width goes back to 4 at the start of the next
                // entry.
                if (duration == 8) { // Halve rust
                    p.setStrokeWidth(10);
                    c.drawLine(xstok, variabeleRegelIncrement+185, xstok + 24, variabeleRegelIncrement+185, p);
                }
                if (duration == 10 && countDurations%4 != 0) {
                    p.setStrokeWidth(10);
                    c.drawLine(xstok, variabeleRegelIncrement+185, xstok + 24, variabeleRegelIncrement+185, p);
                    c.drawBitmap(achtsterust, xstok+32, variabeleRegelIncrement+175, null);
                }
                if (duration == 10 && countDurations%4 == 0) {
                    p.setStrokeWidth(10);
                    c.drawBitmap(achtsterust, xstok, variabeleRegelIncrement+175, null);
                    c.drawLine(xstok+32, variabeleRegelIncrement+185, xstok + 56, variabeleRegelIncrement+185, p);
                }
                if (duration == 12) { // halve+kwart
                    p.setStrokeWidth(10);
                    c.drawLine(xstok, variabeleRegelIncrement+185, xstok + 24, variabeleRegelIncrement+185, p);
                    c.drawBitmap(kwartrust, xstok + 60, variabeleRegelIncrement+160, null);
                }
                // The beat rule also orders 14: on a beat it is eighth, quarter, bar; off a beat
                // it is bar, quarter, eighth.
                if (duration == 14 && countDurations%4 == 0) {
                    p.setStrokeWidth(10);
                    c.drawBitmap(achtsterust, xstok-40, variabeleRegelIncrement+175, null);
                    c.drawBitmap(kwartrust, xstok, variabeleRegelIncrement+160, null);
                    c.drawLine(xstok+60, variabeleRegelIncrement+185, xstok + 84, variabeleRegelIncrement+185, p);
                }
                if (duration == 14 && countDurations%4 != 0) {
                    p.setStrokeWidth(10);
                    c.drawLine(xstok, variabeleRegelIncrement+185, xstok + 24, variabeleRegelIncrement+185, p);
                    c.drawBitmap(kwartrust, xstok+40, variabeleRegelIncrement+160, null);
                    c.drawBitmap(achtsterust, xstok+72, variabeleRegelIncrement+175, null);
                }
                if (duration == 16) { // Hele rust
                    p.setStrokeWidth(10);
                    c.drawLine(xstok, variabeleRegelIncrement+175, xstok +30, variabeleRegelIncrement+175, p);
                }

            }

            // Only 16 reaches this in the durations shown: an open head with no stem.
            if (duration > 14 && nootnaam !="R"){
                c.drawBitmap(opennoot, xstok - 20, ystok + stoklengte - 4, null);
            }

            // The queued accidental is drawn left of the head and then cleared; after a rest or
            // zero duration it stays queued for the next drawn note.
            if (sharp && nootnaam != "R" && duration!=0) {c.drawBitmap(kruis, xstok-42, ystok+stoklengte-23, null); sharp=false;}
            if (flat && nootnaam != "R" && duration!=0) {c.drawBitmap(mol, xstok-40, ystok+stoklengte-26, null); flat=false;}

            // hulpstrepen onder en boven de notenbalk
            int varHulpstreep;
            // One ledger line for each 20 px step from 185 on this staff down to ystok. Example:
            // ystok 187 gives one line at 247; ystok 207 gives lines at 247 and 267.
            if (ystok >= 185+variabeleRegelIncrement && nootnaam != "R" && duration>0) {
                for (varHulpstreep = 0; 185+variabeleRegelIncrement + varHulpstreep <= ystok; varHulpstreep += 20) {
                    p.setStrokeWidth(2);
                    c.drawLine( xstok - 32, 192 + stoklengte + variabeleRegelIncrement + varHulpstreep, xstok+12,
                            192 + stoklengte + variabeleRegelIncrement + varHulpstreep, p);
                }
            }

            // One ledger line for each 20 px step from 75 up to ystok. Example: ystok 67 draws one
            // line at y 130, 20 px above the top staff line at 150.
            if (ystok <= 75+variabeleRegelIncrement && nootnaam != "R" && duration>0) {
                for (varHulpstreep = 0; 75+variabeleRegelIncrement - varHulpstreep >= ystok; varHulpstreep += 20) {
                    p.setStrokeWidth(2);
                    c.drawLine( xstok - 32, 75 - varHulpstreep + stoklengte+ variabeleRegelIncrement, xstok+12,
                            75 - varHulpstreep + stoklengte+ variabeleRegelIncrement, p);
                }
            }

            // A lone eighth gets a flag when no pair is open and it cannot open one: it ends on a
            // beat, or the next entry is not an eighth or is a rest. The || short-circuits, so the
            // next entry is read only when the beat test fails.
            if (duration==2 && yVlagEerste==0
                    && nootnaam != "R" && ( countDurations%4 == 0 || Integer.parseInt(noteOctaveDurationMeasure[2][(i+1)]) != 2
            || noteOctaveDurationMeasure[0][(i+1)] == "R")){
                if (oktaafnummer <= 4)  c.drawBitmap(vlagachtste, xstok, ystok, null);
                else c.drawBitmap(vlagachtste_flip, xstok-19, ystok+62, null);

            }

            // Closes an open pair when the second eighth ends on a beat. The beam is an 8 px line
            // back 48 px (the advance an eighth gets before drawing) to the stored stem top; if
            // either note is a rest, flags are drawn instead.
            if (duration==2 && yVlagEerste != 0 && countDurations%4 == 0){
                p.setStrokeWidth(8);
                if (noteOctaveDurationMeasure[0][(i-1)] != "R" && noteOctaveDurationMeasure[0][i]!= "R") {
                    if (oktaafnummer <= 4) c.drawLine(xstok, ystok, xstok-48, yVlagEerste, p);
                    else c.drawLine(xstok - 19, ystok + 110, xstok-68, yVlagEerste+110, p);
                }
                else {
                    if (oktaafnummer <= 4)  c.drawBitmap(vlagachtste, xstok, ystok, null);
                    else c.drawBitmap(vlagachtste_flip, xstok-19, ystok+62, null);
                }

                // Back to 0 so the next eighth can open a new pair.
                yVlagEerste=0;
                p.setStrokeWidth(4);
            }


            // Opens a beamed pair: an eighth partway through a beat, followed in the same measure
            // by another eighth that is not a rest. This must come after the two checks above,
            // so the same note does not also close the pair or get a flag.
            if (yVlagEerste==0 && countDurations%4 != 0 && Integer.parseInt(noteOctaveDurationMeasure[2][(i+1)]) == 2 && duration == 2
                    && Integer.parseInt(noteOctaveDurationMeasure[3][(i+1)]) == maatnummer
                    && noteOctaveDurationMeasure[0][(i+1)] != "R") yVlagEerste = ystok;


            // Entries marked "OB" get a tie arc whose size and offset depend on this and the
            // previous duration; rests never get one. The first entry has no predecessor, so it
            // takes a fixed 120 by 22 arc.
            if ("OB".equals(noteOctaveDurationMeasure[4][i]) && nootnaam != "R") {
                if (i>0) {
                    if (duration == 2 && Integer.parseInt(noteOctaveDurationMeasure[2][(i-1)]) <= 4) {
                        bindingboog = Bitmap.createScaledBitmap(bindingboogBron, 45, 15, true);
                        c.drawBitmap(bindingboog, xstok + 5, ystok + 70, null);
                    }
                    else if (duration > 6 && duration < 10 && Integer.parseInt(noteOctaveDurationMeasure[2][(i-1)]) >= 6){
                        bindingboog = Bitmap.createScaledBitmap(bindingboogBron, 100, 22, true);
                        c.drawBitmap(bindingboog, xstok + 25, ystok + 75, null);
                    }
                    else if (duration == 10) {
                        bindingboog = Bitmap.createScaledBitmap(bindingboogBron, 80, 20, true);
                        c.drawBitmap(bindingboog, xstok + 80, ystok + 75, null);
                    }
                    else if (duration >= 12){
                        bindingboog = Bitmap.createScaledBitmap(bindingboogBron, 100, 20, true);
                        c.drawBitmap(bindingboog, xstok + 80, ystok + 75, null);
                    }
                    else {
                        bindingboog = Bitmap.createScaledBitmap(bindingboogBron, 70, 20, true);
                        c.drawBitmap(bindingboog, xstok + 10, ystok + 70, null);
                    }
                } else {
                    bindingboog = Bitmap.createScaledBitmap(bindingboogBron, 120, 22, true);
                    c.drawBitmap(bindingboog, xstok + 40, ystok + 75, null);
                }

            }

            // herstellingsteken na een verhoogde of verlaagde voorganger
            boolean tekenHS=false;

            // A natural sign goes on when verschil matches the natural of the previous entry's
            // altered name: 0 after C#, 2 after D# or Db, 5 after F#, 9 after A# or Ab, and so on.
            if (i>0 && verschil == 0 && noteOctaveDurationMeasure[0][i-1] == "C#" && nootnaam != "R") tekenHS=true;
            if (i>0 &&  verschil == 2 &&  (noteOctaveDurationMeasure[0][i-1] == "D#" || noteOctaveDurationMeasure[0][i-1] == "Db") && nootnaam != "R") tekenHS=true;
            if (i>0 &&  verschil == 4 &&  noteOctaveDurationMeasure[0][i-1] == "Eb" && nootnaam != "R") tekenHS=true;
            if (i>0 &&  verschil == 5 && noteOctaveDurationMeasure[0][i-1] == "F#" && nootnaam != "R") tekenHS=true;
            if (i>0 &&  verschil == 7 && (noteOctaveDurationMeasure[0][i-1] == "G#" || noteOctaveDurationMeasure[0][i-1] == "Gb") && nootnaam != "R") tekenHS=true;
            if (i>0 &&  verschil == 9 && (noteOctaveDurationMeasure[0][i-1] == "A#" || noteOctaveDurationMeasure[0][i-1] == "Ab") && nootnaam != "R") tekenHS=true;
            if (i>0 &&  verschil == 11 && noteOctaveDurationMeasure[0][i-1] == "Bb" && nootnaam != "R") tekenHS=true;

            if (tekenHS)  c.drawBitmap(herstellingsteken, xstok-42, ystok+37, null);


            // Second part of the advance. Together with the first part, an eighth moves 48 px, a
            // quarter 90, a 6 moves 120, an 8 moves 135, a 12 moves 195, and both 14 and 16 move
            // 285.
            if (duration >=12)  xstok +=120;
            if (duration ==10) xstok +=80;
            if (duration ==8) xstok +=60;
            if (duration ==6) xstok +=45;
            if (duration ==4) xstok +=25;

        }

        // The finished bitmap replaces the staff view's image; no fields keep it, so each call
        // redraws from scratch.
        notenbalken.setImageBitmap(bmp);

    }


    void notenbalkTekenen(Paint p, Canvas c, int ystart, int aantalmaten, int huidigaantal, int aantalregels) {
        p.setStyle(Paint.Style.FILL);
        p.setColor(0xFF161616);
        p.setStrokeWidth(1);
        // y is reset to ystart after the five lines, so bar lines and symbols are placed relative
        // to the top line.
        x=0; y=ystart;
        if (portrait) xend=850;
        else xend = 1600;

        for(int i = 0; i < 5; i++){
            c.drawLine(x,y,xend,y,p);
            y=y+20;
        }
        y=ystart;
        // Bar lines at 5, 440 and 825 bound two measure slots; landscape adds 1210 and 1595 for
        // four.
        c.drawLine(x+5, y, x+5, y+80, p);
        c.drawLine(x+440, y, x+440, y+80, p);
        c.drawLine(x+825, y, x+825, y+80, p);
        if (!portrait) {
            c.drawLine(x+1210, y, x+1210, y+80, p);
            c.drawLine(x+1595, y, x+1595, y+80, p);
        }
        //Eindstreep op de laatste notenbalk
        if (portrait) {
            if (huidigaantal == (aantalmaten/2)-1) {
                p.setStrokeWidth(3);
                c.drawLine(x+810, y, x+810, y+80, p);
                p.setStrokeWidth(6);
                c.drawLine(x+825, y, x+825, y + 80, p);
            }
        } else {
            if (huidigaantal == aantalregels-1) {
                p.setStrokeWidth(3);
                c.drawLine(x+1580, y, x+1580, y+80, p);
                p.setStrokeWidth(6);
                c.drawLine(x+1595, y, x+1595, y + 80, p);
            }
        }

        // maatsoort 4/4
        p.setStrokeWidth(8);
        // The 4/4 sign is two text glyphs at the left edge, one in each half of the staff.
        p.setTextSize(44);
        p.setColor(0xFF0F0F0F);
        c.drawText("4", 25, y + 38, p);
        c.drawText("4", 25,y + 74, p);

        // Both clef bitmaps are loaded and scaled for each staff, though only one of them is
        // drawn.
        Drawable myDrawable4 = ctx.getResources().getDrawable(R.drawable.g_sleutel_klein);
        Bitmap g_sleutel = ((BitmapDrawable) myDrawable4).getBitmap();
        g_sleutel.setDensity(density);
        g_sleutel=Bitmap.createScaledBitmap(g_sleutel, 30, 120, true);

        Drawable myDrawable11 = ctx.getResources().getDrawable(R.drawable.g_sleutel_klein_8);
        Bitmap g_sleutel_8 = ((BitmapDrawable) myDrawable11).getBitmap();
        g_sleutel_8.setDensity(density);
        g_sleutel_8=Bitmap.createScaledBitmap(g_sleutel_8, 30, 160, true);


        // Drawn from 15 px above the top line so the clef spans the staff.
        if (!oktaafOmhoog) c.drawBitmap(g_sleutel, x, y - 15, null);
        else c.drawBitmap(g_sleutel_8, x, y - 15, null);


        // rusten in de lege maten aan het eind
        if (portrait && huidigaantal == (aantalmaten/2)-1 && aantalmaten%2 == 0) {
            // An even aantalmaten leaves the right slot of the last portrait staff without a
            // measure (last measure 3 gives 4), so a rest bar goes there.
            p.setStrokeWidth(10);
            c.drawLine(x+610, y+25, x+634, y+25, p);
        }

        if (!portrait && huidigaantal == aantalregels-1) {
            // aantalregels*4 - aantalmaten + 1 is the number of empty slots on the last line,
            // filled from the right. Example: aantalmaten 7 on two lines gives 2, putting rests at
            // x 1380 and 1014.
            if (((aantalregels*4) - aantalmaten)+1 == 1) {
                p.setStrokeWidth(10);
                c.drawLine(x+1380, y+25, x+1404, y+25, p);
            }
            if (((aantalregels*4) - aantalmaten)+1 == 2) {
                p.setStrokeWidth(10);
                c.drawLine(x+1380, y+25, x+1404, y+25, p);
                c.drawLine(x+1014, y+25, x+1038, y+25, p);
            }
            if (((aantalregels*4) - aantalmaten)+1 == 3) {
                p.setStrokeWidth(10);
                c.drawLine(x+1380, y+25, x+1404, y+25, p);
                c.drawLine(x+1014, y+25, x+1038, y+25, p);
                c.drawLine(x+630, y+25, x+654, y+25, p);
            }
        }


    }


    /**
     * Draws a 600 by 665 name chart with four beat columns 128 px apart and one row per measure,
     * 50 px apart from y 110. Row 0 of notenTiming is a pitch number whose value modulo 12 picks a
     * name from A upward, with 0 meaning nothing is drawn; row 2 is a position in 32 px steps and
     * row 3 the measure number. schaalKeuze selects one of eight naming rows.
     */
    void notennamenTekenen(int[][] notenTiming, int schaalKeuze) {

        int w = 600; int h = 665; int ynaam=110;
        // The landscape branch sets the same size, so the chart looks the same in both
        // orientations.
        if (!portrait) { w = 600; h = 665;  }

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint();
        p.setAntiAlias(true);

        p.setTextSize(28);
        p.setStrokeWidth(4);
        p.setColor(0xFF79848E);
        c.drawText("1", 26, 65, p);
        c.drawText("2", 154, 65, p);
        c.drawText("3", 282, 65, p);
        c.drawText("4", 410, 65, p);

        p.setStrokeWidth(1);
        p.setColor(0xFF9FABB7);
        // The column lines start below the beat numbers and run past the 665 px bottom edge, so
        // they reach the end of the bitmap.
        c.drawLine(32, 78, 32, 680, p);
        c.drawLine(160, 78, 160, 680, p);
        c.drawLine(288, 78, 288, 680, p);
        c.drawLine(416, 78, 416, 680, p);


        p.setColor(0xFF3A5795);
        SimpleDateFormat currentDate = new SimpleDateFormat("dd-MM-yyyy");
        Date todayDate = new Date();
        String thisDate = currentDate.format(todayDate);
        p.setTextSize(32);
        c.drawText("Note Recognizer", 160, 24, p);

        p.setTextSize(22);
        c.drawText(thisDate, 435, 22, p);

        p.setTextSize(36);
        p.setStrokeWidth(2);

        // Each row lists twelve names from A upward in semitones; the rows differ in spelling
        // convention.
        String[][] SampleNamen = {{"A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#"},
                {"A", "Bb", "B", "C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab"},
                {"A", "B", "H", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#"},
                {"A", "B", "H", "C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab"},
                {"D", "n", "N", "S", "r", "R", "g", "G", "m", "M", "P", "d"},
                {"Da", "n", "Ni", "Sa", "r", "Re", "g", "Ga", "Ma", "p", "Pa", "d"},
                {"La", "La#", "Si", "Do", "Do#", "Re", "Re#", "Mi", "Fa", "Fa#", "So", "So#"},
                {"La", "Sib", "Si", "Do", "Reb", "Re", "Mib", "Mi", "Fa", "Sob", "So", "Lab"}
        };

        String nootnaam = "0";
        // Rows 6 and 7 hold longer names, so their text is drawn smaller.
        if (schaalKeuze == 6 || schaalKeuze == 7) p.setTextSize(32);

        for (int i=0; i<99; i++) {
            // Example: position 4 gives x 143, one beat column right of position 0 at x 15.
            int xnaam = 15+32 * (notenTiming[2][i]); // start 15, 32 px per positie
            int positie=notenTiming[0][i]%12;
            // Example: pitch 15 gives 15 % 12 = 3, which is "C" in row 0; a pitch of 0 leaves the
            // previous name in place, but nothing is drawn for it.
            if (notenTiming[0][i] != 0) nootnaam = SampleNamen[schaalKeuze][positie];
            int maatnummer = notenTiming[3][i];

            // Entering a new measure moves down one row; the condition never advances for measure
            // 1, so its names stay at y 110.
            if (i>0 && maatnummer>1 && maatnummer != notenTiming[3][i-1])
                ynaam +=50;

            if (notenTiming[0][i] != 0) c.drawText(nootnaam, xnaam, ynaam, p);
        }

        // The chart replaces the name view's image.
        notennamen.setImageBitmap(bmp);


    }




}
