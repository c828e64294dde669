/*
 * An AWT applet reads sensor values from a logger at set intervals, lets the user pick readings,
 * and sends them to a page JavaScript function as JSON. The start view sets the interval and
 * measure count. The start button creates an `IntervalLoggerReader`, or the dummy one, with this
 * applet as its `Observer` and runs it on its own thread. Each `update` call stores one reading in
 * `_sensorData`: element 0 holds the time and element k+1 holds channel k. `finished` fills the
 * sensor choices, builds one mapping row per configured data field and switches to the measure
 * view. There, the save button turns the selected readings and the row mappings into JSON and
 * passes that to `submitViaJavaScript`.
 */
package uk.org.telleza.applet;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.HeadlessException;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import uk.co.cyderix.loggers.Logger;
import uk.org.telleza.util.DummyIntervalLoggerReader;
import uk.org.telleza.util.IntervalLoggerReader;
import uk.org.telleza.util.LoggerUtil;
import uk.org.telleza.util.Observer;
import uk.org.telleza.util.SensorData;
import uk.org.telleza.util.SensorDataItem;

public class LogbookReaderApplet extends Applet implements Observer {

    private static final long serialVersionUID = 645728992001741485L;

    /**
     * The first item of every data-row `Choice`. Rows left on it are skipped when saving, and it
     * shifts every sensor item's index up by one.
     */
    private static String DONT_SAVE = "Don't save";
    /**
     * Null until the start button is pressed. A new reader replaces the old one on each start.
     * `finished`, `stopMeasure_ActionPerformed` and `sensorDataIndex` all read it.
     */
    private IntervalLoggerReader _reader;
    private int _width = 450;
    private int _height = 450;
    /**
     * Taken from the `useDummyLogger` parameter. When it is true, the dummy reader gets `_logger`
     * as it stands, which is null unless an earlier non-dummy start assigned it.
     */
    private boolean _useDummyLogger = false;
    /**
     * Name of the page function that `submitViaJavaScript` evaluates with the JSON string as its
     * only argument.
     */
    private String _javaScriptFunction = "saveData";
    /**
     * Set by `finished` to "Time" followed by the reader's sensor names.
     */
    private String[] _sensorNames = null;
    private Color _backgroundColor = new Color( 200, 200, 200 ); 

    /* ***************************************
     * Start GUI components
     * ***************************************/
    private Panel _startPanel = new Panel();
    
    /* ***************************************
     * Measure Mode GUI components
     * ***************************************/
    private Panel _measurePanel = new Panel();
    /**
     * Multi-select list. `update` adds one row per reading, and `showSensorData_ActionPerformed`
     * replaces the rows with one sensor's value/time pairs. In both cases row n is reading n,
     * which is why the save step can use the selected indexes as reading positions.
     */
    private List _measurePoints = new List();
    // Labels and Choice components for flexible data rows 
    private Vector _labels = new Vector();          // Label field name (e.g. temperature)
    /**
     * One `Choice` per data field, in the same order as `_dataFields` and `_dataMappingValue`. The
     * save step ties them together by row index.
     */
    private Vector _choices = new Vector();         // Choice field (Sensors)
    private Vector _dataFields = new Vector();      // ID for data field
    /**
     * The `datafield` name written into the JSON for each row. It comes from the `dataField1`,
     * `dataField2`, … parameters, or "unknown" when one is missing.
     */
    private Vector _dataMappingValue = new Vector();// ID for data field
    
    /* ***************************************
     * Buttons
     * ***************************************/
    private Button _startMeasureButton = new Button();      // Start Continuous Mode
    private Button _stopMeasureButton = new Button();       // Stop Continuous Mode
    private Button _showMeasureButton = new Button();       // Open Measure View
    private Button _showSensorDataButton = new Button();    // Update Data List
    private Button _selectAllMeasureButton = new Button();  // Select all Measure Points in Data List
    private Button _dselectAllMeasureButton = new Button(); // Deselect all Measure Points in Data List
    private Button _saveMeasureDataButton = new Button();   // Save selected points
    
    private Choice _sensorMeasureCountChoice = new Choice(); // Max Measures Count for Continuous Mode
    private Choice _sensorChoice = new Choice();            // Select Sensor for Show Start View
    private Choice _sensorIntervalChoice = new Choice();    // Select Measure Interval for Continuous Mode
    private Choice _sensorMeasurePanelChoice = new Choice();// Select Sensor for Show Measure View
    
    private List _logMessages = new List(); // Used to report actions to user
    
    /* ***************************************
     * Data
     * ***************************************/
    private Vector _sensorData = new Vector();        // Data collected by the Sensors
    /**
     * Assigned only by a non-dummy start, from `LoggerUtil.findLogger()`.
     */
    private Logger _logger;
    
    /**
     * Default Constructor
     */
    public LogbookReaderApplet() throws HeadlessException {
        super();
    }

    /**
     * Initialisation of Applet Properties and GUI components
     * _dataFields and _dataMappingValue are mapped in same order from the parameters.
     */
    public void init() {
        // Numbers the `dataFieldN` parameters from 1, in step with the tokens of `dataFields`.
        int i=1;
        // The components are built before the parameters are read. The data rows themselves are
        // added later, by `finished`.
        generateComponents();
        
        if (getParameter("javaScript")!= null) {
            _javaScriptFunction = getParameter("javaScript");
        }
        if (getParameter("useDummyLogger")!= null) {
            _useDummyLogger = Boolean.parseBoolean(getParameter("useDummyLogger"));
        }
        if (getParameter("dataFields")!= null) {
            String dataFields = getParameter("dataFields");
            // For example, `dataFields`="Temp,pH" with only `dataField1`="t1" set gives fields
            // [Temp, pH] and mappings [t1, unknown].
            StringTokenizer st = new StringTokenizer(dataFields,",");
            while( st.hasMoreTokens() ) {
                _dataFields.add(st.nextToken());
                if (getParameter("dataField"+i)!= null) {
                    _dataMappingValue.add(getParameter("dataField"+i));
                } else {
                    _dataMappingValue.add("unknown");
                }
                i++;
            }
        } else {
            // Without a `dataFields` parameter, four placeholder fields and mappings are used.
            _dataFields.add("Dummy Field 1");
            _dataFields.add("Dummy Field 2");
            _dataFields.add("Dummy Field 3");
            _dataFields.add("Dummy Field 4");
            
            _dataMappingValue.add("_MAPPING_1_");
            _dataMappingValue.add("_MAPPING_2_");
            _dataMappingValue.add("_MAPPING_3_");
            _dataMappingValue.add("_MAPPING_4_");
        }
    }
    
    /**
     * Builds both views with absolute positions. The two panels have identical bounds and overlap,
     * so the views are switched only by their visibility.
     */
    private void generateComponents() {
        ButtonActionListener ba = new ButtonActionListener();

        int gEHeight = 20;
        setLayout(null);
        
        /*###############################################################
         *  START VIEW (FOR CONTINUOUS MEASURES)
         * ###############################################################*/
        _sensorIntervalChoice.setBounds(120, 420 ,100,20);
        // The item positions are what `getIntervalTime` maps to milliseconds, so reordering or
        // adding items needs matching cases there. For example, index 3, "1 Min.", gives 60000.
        _sensorIntervalChoice.add("1  Sec");
        _sensorIntervalChoice.add("10 Sec");
        _sensorIntervalChoice.add("30 Sec");
        _sensorIntervalChoice.add("1 Min.");
        _sensorIntervalChoice.add("5 Min.");
        _sensorIntervalChoice.add("10 Min.");
        _sensorIntervalChoice.add("30 Min");
        
        _sensorMeasureCountChoice.setBounds( 230 , 420 ,100,20);
        // The item positions are what `getMeasureCount` maps to counts. For example, index 4 gives
        // 100.
        _sensorMeasureCountChoice.add("3   Measures");
        _sensorMeasureCountChoice.add("10  Measures");
        _sensorMeasureCountChoice.add("30  Measures");
        _sensorMeasureCountChoice.add("50  Measures");
        _sensorMeasureCountChoice.add("100 Measures");
        _sensorMeasureCountChoice.add("200 Measures");
        _sensorMeasureCountChoice.add("500 Measures");
        
        _startMeasureButton.setBounds(340, 420,100,gEHeight);
        _startMeasureButton.setLabel("Start Measure");
        _startMeasureButton.addActionListener(ba);
        
        _stopMeasureButton.setBounds(270, 60,100,gEHeight);
        _stopMeasureButton.setLabel("Stop Measure");
        _stopMeasureButton.addActionListener(ba);
        // Enabled only once a start has created a reader, which `stopMeasure_ActionPerformed` then
        // stops.
        _stopMeasureButton.setEnabled(false);
        
        _sensorChoice.setBounds(10, 250,230,15);
        // Stays disabled until `finished` fills it. Its selected index picks the sensor that
        // `showMeasure_ActionPerformed` preselects.
        _sensorChoice.setEnabled(false);
        
        _showMeasureButton.setBounds(250, 250,120,gEHeight);
        _showMeasureButton.setLabel("Show Sensor Data");
        _showMeasureButton.addActionListener(ba);
        _showMeasureButton.setEnabled(false);
        
        _logMessages.setBounds(10, 10, 430 , 400 );
        _logMessages.setVisible(true);

        _startPanel.add(_stopMeasureButton); // before the list, so it stays in front of it
        _startPanel.add(_sensorIntervalChoice);
        _startPanel.add(_sensorMeasureCountChoice);
        _startPanel.add(_logMessages);
        _startPanel.add(_startMeasureButton);
        _startPanel.setLayout(null);
        _startPanel.setBounds(0,0,_width,_height);
        _startPanel.setBackground(new Color( 237, 237, 237 )); // Set to awt 3D-Panel
        
        /*###############################################################
         *  SHOW MEASURE VIEW
         * ###############################################################*/
        _dselectAllMeasureButton.setBounds(10, 220,200,gEHeight);
        _dselectAllMeasureButton.setLabel("Deselect all measure points");
        _dselectAllMeasureButton.addActionListener(ba);

        _selectAllMeasureButton.setBounds(240, 220,200,gEHeight);
        _selectAllMeasureButton.setLabel("Select all measure points");
        _selectAllMeasureButton.addActionListener(ba);
        
        _saveMeasureDataButton.setBounds(290, 420,150,gEHeight);
        _saveMeasureDataButton.setLabel("Save selected Points");
        _saveMeasureDataButton.addActionListener(ba);
        
        _sensorMeasurePanelChoice.setBounds(10, 420, 130, gEHeight);
        
        _showSensorDataButton.setBounds(150, 420, 130, gEHeight);
        _showSensorDataButton.setLabel("Show Sensor Data");
        _showSensorDataButton.addActionListener(ba);
        
        _measurePoints.setBounds(10, 10, 430,200);
        _measurePoints.setVisible(true);
        // Multiple mode lets several readings be selected for one save.
        _measurePoints.setMultipleMode(true);
        
        _measurePanel.add(_selectAllMeasureButton);
        _measurePanel.add(_dselectAllMeasureButton);
        _measurePanel.add(_saveMeasureDataButton);
        _measurePanel.add(_showSensorDataButton);
        _measurePanel.add(_sensorMeasurePanelChoice);
        _measurePanel.add(_measurePoints);
        _measurePanel.setLayout(null);
        _measurePanel.setBounds(0,0,_width,_height);
        _measurePanel.setBackground(new Color( 237, 237, 237 )); // Set to awt 3D-Panel
        // The measure view stays hidden until `showMeasure_ActionPerformed` swaps it with the
        // start view.
        _measurePanel.setVisible(false);
        add(_startPanel);
        add(_measurePanel);
        
        setBackground( _backgroundColor );
        setLayout(null);
        this.setSize(_width, _height);
        this.repaint( );
    }
 
    /**
     * Generates the wanted data field rows dynamically 
     */
    private void addDataLine( String label , String[] items , int row ) {
        // Rows start at y=250 and are spaced 30 apart. For example, row 0 sits at y=250 and row 3
        // at y=340. Each label and its `Choice` are also kept in `_labels` and `_choices`.
        int initY = 250;
        int plusY = 30;
        Label dataLabel = new Label(label);
        dataLabel.setBackground(new Color( 200, 200, 200 ));
        Choice c = createSensorChoice(items);
        dataLabel.setBounds(100,initY+( plusY * row) ,180 , 20);
        c.setBounds(290, initY+( plusY * row) , 150, 20);
        _measurePanel.add(dataLabel);
        _measurePanel.add(c);
        _labels.add(dataLabel);
        _choices.add(c);
    }
    
    /**
     * Create and return pre-filled sensor selection choice 
     */
    private Choice createSensorChoice( String[] sensorNames ) {
        Choice c = new Choice();
        // `DONT_SAVE` is always item 0, followed by the non-null names in order. Because null
        // names are dropped, item indexes can run ahead of channel indexes.
        c.add(DONT_SAVE);
        if (sensorNames != null) {
            for (int i = 0; i < sensorNames.length; i++) {
                if (sensorNames[i] != null) {
                    c.add( sensorNames[i] );
                }
            }
        }
        return c;
    }
    
    /**
     * The _sensorData index of a sensor choice's item (0 is Time): the choices leave out empty
     * channels, _sensorData keeps one element a channel
     */
    private int sensorDataIndex( int item ) {
        // Counts the non-null channels down to the wanted item. For example, with channels [A,
        // null, C], item 2 (C) steps A → 1, skips the null, and C → 0, so it returns 3, C's slot
        // after Time at 0. Item 0 returns 0. If the items run past the channels, the leftover
        // count is returned.
        String[] channels = _reader.getAllSensorNames();
        for (int i = 0; item > 0 && channels != null && i < channels.length; i++) {
            if (channels[i] != null && --item == 0) {
                return i+1;
            }
        }
        return item;
    }
    
    /**
     * Update the view with the recieved data and store it for sending after using the save button.
     */
    @Override
    public void update(String[] data) {
        String measurePointData = "";
        String errorMsg = "";
        Date recieveTime = new Date();
        // The short time names the row in the list, and the long time is stored with each value.
        SimpleDateFormat shortFormat = new SimpleDateFormat( "HH:mm:ss");
        SimpleDateFormat longFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        String timeString = shortFormat.format(recieveTime);
        String longTimeString = longFormat.format(recieveTime);
        
        if (data != null) {
            errorMsg = "Data recieved ("+longTimeString+")";
            
            // Runs `data.length`+1 times so that slot 0 gets the time and slot i gets `data[i-1]`.
            // Slots are created on the first reading and reused after that, so every `SensorData`
            // gains exactly one item per reading.
            for (int i = 0; i <= data.length; i++){
                SensorData sd;
                if (i >=_sensorData.size()) {
                    sd = new SensorData(i);
                    _sensorData.add(sd);
                } else {
                    sd = (SensorData) _sensorData.elementAt(i);
                }
                if (i>0) {
                    // Successfully measured data point
                    if (data[i-1] != null) {
                        // A null value is left out of the row text but is still stored below, so
                        // that item positions stay aligned across sensors.
                        measurePointData += ",\t "+data[i-1];
                    }
                    sd.addData(data[i-1],longTimeString);
                } else {
                    // Measure Time (used as light weight identifier) 
                    measurePointData = timeString;
                    sd.addData( timeString , longTimeString );
                }
            }
            // The row reads, for example, "12:00:05,\t 21.5,\t 7.1".
            _measurePoints.add( measurePointData );
        }
        // When `data` is null, the message is empty and a blank line is logged.
        _logMessages.add(errorMsg);
        this.repaint();
    }

    /**
     * Data Handling - Finish has been called
     */
    @Override
    public void finished() {
        // A null result means no names are available. Only "Time" is then offered, matching
        // `_sensorData` slot 0.
        String[] data = _reader.getSensorNames();
        if (data == null) {
            data = new String[0]; // No logger: only Time to choose
        }
        // For example, names [A, B] become [Time, A, B], so the choice indexes line up with the
        // `_sensorData` slots when no names are null.
        String[] nSensors = new String[ data.length+1 ];
        nSensors[0] = "Time";
        System.arraycopy( data , 0 , nSensors , 1 , data.length );
        
        // Loop through all sensors and fill the sensor choices
        this._sensorNames = nSensors;
        System.out.println("Sensors " + nSensors.length);
        if (nSensors != null) {
            for ( int i = 0; i <  nSensors.length; i++) {
                System.out.println("Sensor: "+i);
                String sensor = nSensors[i];
                if ( sensor != null ) {
                    // Null names are skipped in both choices, so the two lists keep the same
                    // indexes.
                    this._sensorChoice.add ( sensor );
                    this._sensorMeasurePanelChoice.add ( sensor );
                }
                System.out.println(sensor);
            }
        }
        if (this._sensorChoice.getItemCount() > 0) {
            _sensorChoice.setEnabled( true );
        }
        _showMeasureButton.setEnabled(true);
        
        // The data rows are built only now, once the sensor names for their choices are known.
        for (int i = 0; i < _dataFields.size(); i++) {
            addDataLine( (String) _dataFields.elementAt(i) , nSensors , i );
        }
        
        // Called with null to switch to the measure view once reading has finished.
        showMeasure_ActionPerformed( null );
        this.repaint();
    }
    
    /**
     * Submit data to JavaScript Function
     * The function should be called with at least one arguments, ( String )
     * If the call was succesfully, is the object which is returned from the
     * javascript call not null, so is true returned.
     */
    private boolean submitViaJavaScript( String data ) {
        // Reaches the browser's JSObject through reflection, so nothing here refers to that class
        // directly. A missing class or method ends up in the catch block and returns false.
        boolean success = false;
        Class cMayJSObject = null;
        Method m[] = null;
        Method mGetWindow = null;
        Method mEval = null;
        Object jsObject = null;
        Object[] objectArgs = new Object[1];
        Object retObject = null;
        
        try {
            cMayJSObject = Class.forName("netscape.javascript.JSObject");
            m = cMayJSObject.getMethods();

            for( int i = 0; i < m.length; i++ ) {
                if ( m[i].getName().compareTo("getWindow") == 0 ) {
                    mGetWindow = m[i];
                } else if ( m[i].getName().compareTo("eval") == 0 ) {
                    mEval = m[i];
                } 
            }

            objectArgs[0] = this;
            // `getWindow` is static, so the class object passed as the target is ignored and the
            // applet is the only argument.
            jsObject = mGetWindow.invoke( cMayJSObject , objectArgs );
            // Escape the data so it stays inside the single-quoted JavaScript string
            String escaped = data.replace("\\", "\\\\").replace("'", "\\'");
            // Evaluates, for example, `saveData( '[ … ]' )`, where the JSON's single quotes have
            // been escaped as `\'`.
            objectArgs[0] = _javaScriptFunction+"( '"+escaped+"' )";
            retObject = mEval.invoke(jsObject , objectArgs );
        
            // Any non-null result counts as success.
            if ( retObject != null && retObject instanceof String ) {
                success = true;
            } else if (retObject != null) {
                success = true;
            }
        } catch (Exception ex) {
            success = false;
            ex.printStackTrace();
        }
        return success;
    }
    
    /**
     * Open an Error Dialog Box
     */
    private void openDialog( ) {
        JOptionPane.showMessageDialog(null, "No measure points selected!", "Error", JOptionPane.ERROR_MESSAGE);
    }

    /*###############################################################
     *  Some Helper Functions
     * ###############################################################*/
    private int getMeasureCount() {
        // Maps the count choice's index to a number. 10 is kept when nothing is selected.
        int value = 10;
        switch ( _sensorMeasureCountChoice.getSelectedIndex() ) {
            case 0 : value = 3; break;
            case 1 : value = 10; break;
            case 2 : value = 30; break;
            case 3 : value = 50; break;
            case 4 : value = 100; break;
            case 5 : value = 200; break;
            case 6 : value = 500; break;
        }
        return value;
    }
    
    private int getIntervalTime() {
        // Maps the interval choice's index to milliseconds. For example, index 6 gives 1800000,
        // which is 30 minutes.
        int value = 10000;
        switch ( _sensorIntervalChoice.getSelectedIndex() ) {
            case 0 : value = 1000; break;
            case 1 : value = 10000; break;
            case 2 : value = 30000; break;
            case 3 : value = 60000; break;
            case 4 : value = 300000; break;
            case 5 : value = 600000; break;
            case 6 : value = 1800000; break;
        }
        return value;
    }
    
    /*###############################################################
     *  Button Actions
     * ###############################################################*/
    private void startMeasure_ActionPerformed(ActionEvent event)
    {
        // These controls stay disabled, so the settings cannot change while the reader exists.
        _startMeasureButton.setEnabled(false);
        _sensorMeasureCountChoice.setEnabled(false);
        _sensorIntervalChoice.setEnabled(false);
        
        if (_useDummyLogger) {
            _reader = new DummyIntervalLoggerReader( _logger, this , getMeasureCount());
        } else {
            _logger = LoggerUtil.findLogger();
            // The measure count is fixed when the reader is built. The interval is set on the
            // reader afterwards.
            _reader = new IntervalLoggerReader( _logger , this  , getMeasureCount());
        }
    
        _reader.setReadInterval( getIntervalTime() );
        
        // The reader reports back through `update` and `finished`.
        new Thread( _reader ).start();
        _stopMeasureButton.setEnabled(true);
    }
    
    private void stopMeasure_ActionPerformed(ActionEvent event) {
        _stopMeasureButton.setEnabled(false);
        _reader.stop();
    }
    
    private void showMeasure_ActionPerformed(ActionEvent event)    {
        // Guards the lookup against a selected index past the stored sensors.
        if (_sensorData.size() > _sensorChoice.getSelectedIndex()) {
            SensorData sD = (SensorData) _sensorData.elementAt(_sensorChoice.getSelectedIndex());
            Vector vData = sD.getData();
            for ( int i = 0; i <vData.size(); i++ ) {
                SensorDataItem item = (SensorDataItem) vData.elementAt(i);
            }
        }
        _sensorMeasurePanelChoice.setEnabled(true);
        // `finished` fills both choices with the same items, so the same index picks the same
        // sensor.
        _sensorMeasurePanelChoice.select( _sensorChoice.getSelectedIndex() );
        _showSensorDataButton.setEnabled(true);
        
        _startPanel.setVisible(false);
        _measurePanel.setVisible(true);
        this.repaint();
    }
    
    private void showSensorData_ActionPerformed(ActionEvent event)    {
        System.out.println("showSensorData_ActionPerformed");
        
        // Replaces the per-reading rows with one row per stored value of the chosen sensor. Row n
        // is still reading n.
        _measurePoints.removeAll();
        if (_sensorData.size()>0 && _sensorData.size()>_sensorMeasurePanelChoice.getSelectedIndex()) {
            // The choice skips null channels, so its index is mapped to the `_sensorData` slot
            // first.
            SensorData sD = (SensorData) _sensorData.elementAt(sensorDataIndex(_sensorMeasurePanelChoice.getSelectedIndex()));
            Vector vData = sD.getData();
            for ( int i = 0; i <vData.size(); i++ ) {
                SensorDataItem item = (SensorDataItem) vData.elementAt(i);
                // Shows value/long time, for example "21.5/…" with the reading's date and time.
                _measurePoints.add(item.getData() +"/"+ item.getTime() );
            }
        }
        this.repaint();
    }

    private void selectAllMeasure_ActionPerformed(ActionEvent event) {
        int count = _measurePoints.getItemCount();
        for (int i = 0; i < count; i++) {
            _measurePoints.select( i );
        }
        this.repaint();        
    }
    
    private void dselectAllMeasure_ActionPerformed(ActionEvent event) {
        int count = _measurePoints.getItemCount();
        for (int i = 0; i < count; i++) {
            _measurePoints.deselect( i );
        }
        this.repaint();        
    }

    /**
     * Submit data via action performed through selected sensor measure panel
     */
    private void saveMeasureData_ActionPerformed(ActionEvent event)    {
        // For each selected reading, writes one inner array with a `{ "datafield", "value" }`
        // object for every row that is not on `DONT_SAVE`. For example, with the Temp row on A
        // (mapping t1) and readings 0 and 2 selected, where A read 20 and 22, the result is `[ [
        // {t1: 20} ] ,[ {t1: 22} ] ]` in the quoted form below.
        String myMeasurementJSON = "";
        String myJSON ="";
        String jsonValues = "";
        String myPointJSON ="";
        int mapCount = 0;
        int[] selected = _measurePoints.getSelectedIndexes();
        if (selected !=null && selected.length >= 1){
            for (int i = 0; i < selected.length; i++) {
                mapCount = 0;
                String[] myValues = new String[_sensorData.size()+1];
                jsonValues ="";
                myPointJSON="";
                // Row r of _choices is data field r; its item k (after Don't save) is sensor item k-1
                for (int row = 0; row < _choices.size(); row++) {
                   Choice ch = (Choice) _choices.elementAt(row);
                   String selectedItem = ch.getSelectedItem();
                   System.out.println("MAPPING IS: "+ selectedItem);
                   if (!selectedItem.equals(DONT_SAVE)) {
                       // Subtracting 1 drops the `DONT_SAVE` item. Choice item 1 then becomes
                       // sensor item 0, which is Time in slot 0.
                       int sensorCount = sensorDataIndex(ch.getSelectedIndex()-1);
                       SensorData sD = (SensorData) _sensorData.elementAt(sensorCount);
                       Vector vData = sD.getData();
                       // The selected list row is used as the reading position within this
                       // sensor's items.
                       SensorDataItem item = (SensorDataItem) vData.elementAt(selected[i]);
                       String mappingValue = (String) _dataMappingValue.elementAt( row );
                       jsonValues += "[ 'data' , '"+item.getData()+"' ]," ; // dataPoints
                       myValues[sensorCount] = item.getData();
                       myPointJSON += "{ \"datafield\" : \""+mappingValue+"\" , "+"\"value\" : \""+item.getData()+"\"} ,"; // dataPoints
                       mapCount++;
                   }
                }
                             
                int pos = myPointJSON.lastIndexOf(",");
                if (pos >= 0) { // none when every row is on Don't save
                    myPointJSON = myPointJSON.substring(0, pos);
                }
                myMeasurementJSON += "[ "+myPointJSON+"] ," ;                
            }
            // Each selected reading appends "] ,", so a comma is always found when this line runs.
            myJSON = "[ "+ myMeasurementJSON.substring(0, 
                    myMeasurementJSON.lastIndexOf(","))+" ]";
            
            System.out.println("myJSON: "+ myJSON );
            submitViaJavaScript( myJSON );
        } else {
            // Reached when no list row is selected.
            openDialog();
        }
        this.repaint();
    }
    
    /**
     * Inner Class for Button Actions 
     */
    class ButtonActionListener implements ActionListener
    {
        public void actionPerformed( ActionEvent event )
        {
            // Matches the source by identity against each button. Events from any other source are
            // ignored.
            Object target = event.getSource();
            System.out.println("Action event from " + target);
            
            if ( target == _startMeasureButton )
                startMeasure_ActionPerformed( event );
            else if ( target == _stopMeasureButton )
                stopMeasure_ActionPerformed( event );
            else if ( target == _showMeasureButton )
                showMeasure_ActionPerformed(event);
            else if ( target == _showSensorDataButton )
                showSensorData_ActionPerformed(event);
            else if ( target == _selectAllMeasureButton )
                selectAllMeasure_ActionPerformed(event);
            else if ( target == _dselectAllMeasureButton )
                dselectAllMeasure_ActionPerformed(event);
            else if ( target == _saveMeasureDataButton )
                saveMeasureData_ActionPerformed(event);
        }
    }

}
