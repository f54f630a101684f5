/*
 * Builds the library app's home screen and routes its taps to web pages, login, update and mail
 * actions. When the network check passes, onCreate compares app versions, wires every view to this
 * activity as listener, then starts a worker thread that fetches the home JSON into boardArray
 * (notices) and the four NEW_BOOK_LIST arrays (new books). That worker starts one LogBitmap
 * download per cover, and each finished download rebinds the cover grid. It then messages handler,
 * which binds the notice list and the grid's click listener on the main thread. Login follows the
 * same pattern: a worker thread writes LoginResult and then messages loginHandler, which reads it.
 */
package kr.ac.jaldaro.library;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.navdrawer.SimpleSideDrawer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button and layout set up in UISetting, and as the editor
 * listener for the search box.
 */
@SuppressWarnings("unused")
public class Main extends Activity implements View.OnClickListener,TextView.OnEditorActionListener
{	
	private LCCommon LC = new LCCommon();
	private Login loginTask = new Login();
	private SharedPreference preference = new SharedPreference();
	
	private SimpleSideDrawer mSideMenu;
	private boolean mSideMenuOpen = true;
	/**
	 * Written by the login worker thread and read only in loginHandler, after the worker has sent
	 * its message.
	 */
	private boolean LoginResult = false;
	private boolean autoLoginValue = false;
	private EditText inputSearchKey;
	/**
	 * Filled on the worker thread and read by handler. It stays null when the download returns
	 * null, which sends handler into its catch.
	 */
	private ArrayList<HashMap<String, Object>> boardArray;
	private	GridView newbookGrid;
	/**
	 * Indexed by cover slot (0 to 3), not by finish order. Created in UISetting, so UISetting must
	 * run before any LogBitmap task completes.
	 */
	private ArrayList<Bitmap> NEW_BOOK_LIST_IMAGE;
	
	/**
	 * Three parallel arrays, one entry per new-book slot. The length of 4 matches the cap of 4 in
	 * GetLibraryInformation, so indexes never exceed the arrays. Slots past the number of books
	 * received keep their empty strings.
	 */
	private String[] NEW_BOOK_LIST_No	 = { "", "", "", "" };
	private String[] NEW_BOOK_LIST_URL	 = { "", "", "", "" };
	private String[] NEW_BOOK_LIST_MAST	 = { "", "", "", "" };
	
	/**
	 * Static, so it is shared by every Main instance in the process, including the extra instances
	 * that mainTab1 starts.
	 */
	public static ArrayList<Activity> actList = new ArrayList<Activity>();
	private LinearLayout newbookList;

	
	
    /**
     * The UI and the data load happen only when a network is present. With no network, only the
     * toast is shown and no listeners are set up.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lifts StrictMode's thread checks so disk or network calls made directly on the main
		// thread, as in onCreate, are not flagged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
		
		LC.LayoutConnection(Main.this);
		
		// Each new Main appends itself to the shared static list, and LC is handed the same list
		// reference. onDestroy removes it again.
		actList.add(Main.this);
		LC.actLists = actList;
		
		// 네트워크 연결 확인후에 실행
		boolean networkconnected = LC.GetNetworkInfo(Main.this);
		if(!networkconnected)
		{
			Toast.makeText(Main.this, "네트워크 연결상태를 확인하시기 바랍니다.", Toast.LENGTH_LONG).show();
		}
		else
		{
			// UISetting must come before LibraryDataSetting: the worker writes to newbookList and
			// later reads the image list, and both are set up in UISetting.
			AndroidVersionCheck();
			
			UISetting();
			
			LibraryDataSetting();
		}
	}
    
    /**
     * Shows the loading dialog, then runs the fetch off the main thread. handler receives message
     * 0 only after GetLibraryInformation returns, whether it succeeded or not, and the dialog is
     * hidden there.
     */
    private void LibraryDataSetting()
    {
    	CDialog.showLoading(Main.this);
    	new Thread(new Runnable(){    		
			@Override
			public void run() {				
				GetLibraryInformation(((LibtechGlobal)getApplication()).GLOBAL_LIBRARY_URL + "/M/indexMobile");
				handler.sendEmptyMessage(0);
			}    		
    	}).start();
    }
    
    /**
     * Binds the side drawer, tabs, icons and search box to this activity, then shows either the
     * logged-in or logged-out layout set.
     */
    private void UISetting()
    {
    	mSideMenu = new SimpleSideDrawer( this );
		mSideMenu.setRightBehindContentView(R.layout.side_menu);
		
		Button btnLogin =  (Button)findViewById(R.id.loginBtn);
		Button btnLogout =  (Button)findViewById(R.id.logoutBtn);
		Button btnSideClose =  (Button)findViewById(R.id.closeSideBtn);
		btnLogin.setOnClickListener( this );
		btnLogout.setOnClickListener( this );
		btnSideClose.setOnClickListener( this );
		
		LinearLayout loginLayout = (LinearLayout)findViewById(R.id.loginLayout);
		TextView loginText = (TextView)findViewById(R.id.loginText);
		RelativeLayout updateLayout = (RelativeLayout)findViewById(R.id.updateLayout);
		RelativeLayout sendLayout = (RelativeLayout)findViewById(R.id.sendEmailLayout);
		
		updateLayout.setOnClickListener( this );
		sendLayout.setOnClickListener( this );
		
		TextView versionText = (TextView)findViewById(R.id.versionTxt);
		String myversion = LC.GetMyPhoneVersion(Main.this);
		// Only an 8-character version string is reformatted. For example, "12345678" becomes
		// "1234.56.78". Any other length is appended unchanged.
		if(myversion.length() == 8)
		{
			myversion = myversion.substring(0, 4) + "." + myversion.substring(4, 6) + "." + myversion.substring(6, 8);
		}
		versionText.append(" " + myversion);
		
		
		CheckBox pushCheck = (CheckBox) findViewById(R.id.PushCheck);
		// Only the stored string "false" unchecks the box. Any other stored value leaves it
		// checked.
		if(preference.getSharedPreference(Main.this, "push").equals("false"))
        {
        	pushCheck.setChecked(false);
        }
		else
		{
			pushCheck.setChecked(true);
		}
		// Toggling the box sends "add" when it becomes checked and "cancle" when it is cleared.
		// The first value in the preference is set before this listener is attached, so that
		// initial setChecked does not fire it.
		pushCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				
				switch(button.getId())
				{
					case R.id.PushCheck:
						if(button.isChecked())
						{
							loginTask.PushCheck(Main.this, "add");							
						}
						else
						{
							loginTask.PushCheck(Main.this, "cancle");
						}
					break;
				}				
			}			
		});
		
		TextView loginTxtBtn = (TextView)findViewById(R.id.loginTxtBtn);
		TextView logoutTxtBtn = (TextView)findViewById(R.id.logoutTxtBtn);
		loginTxtBtn.setOnClickListener( this );
		logoutTxtBtn.setOnClickListener( this );
		
		LinearLayout tab1 = (LinearLayout)findViewById(R.id.mainTab1);
		LinearLayout tab2 = (LinearLayout)findViewById(R.id.mainTab2);
		LinearLayout tab3 = (LinearLayout)findViewById(R.id.mainTab3);
		LinearLayout tab4 = (LinearLayout)findViewById(R.id.mainTab4);
		tab1.setOnClickListener( this );
		tab2.setOnClickListener( this );
		tab3.setOnClickListener( this );
		tab4.setOnClickListener( this );
		
		Button searchBtn = (Button)findViewById(R.id.searchBtn);
		RelativeLayout newbookMoreText = (RelativeLayout)findViewById(R.id.newbookMoreLayout);
		RelativeLayout boardMoreText = (RelativeLayout)findViewById(R.id.boardMoreLayout);
		searchBtn.setOnClickListener( this );
		newbookMoreText.setOnClickListener(this);
		boardMoreText.setOnClickListener(this);
		inputSearchKey = (EditText)findViewById(R.id.edit_word);
		inputSearchKey.setOnEditorActionListener(this);
		
		LinearLayout guideTxt = (LinearLayout)findViewById(R.id.guideIcon);
		LinearLayout kbizDataTxt = (LinearLayout)findViewById(R.id.kbizDataIcon);
		LinearLayout newbookTxt = (LinearLayout)findViewById(R.id.newbookIcon);
		LinearLayout researchTxt = (LinearLayout)findViewById(R.id.researchIcon);
		LinearLayout ebookTxt = (LinearLayout)findViewById(R.id.ebookIcon);
		LinearLayout dbTxt = (LinearLayout)findViewById(R.id.dbIcon);
		
		guideTxt.setOnClickListener(this);
		kbizDataTxt.setOnClickListener(this);
		newbookTxt.setOnClickListener(this);
		researchTxt.setOnClickListener(this);
		ebookTxt.setOnClickListener(this);
		dbTxt.setOnClickListener(this);
		
		LinearLayout businessTxt = (LinearLayout)findViewById(R.id.businessIcon);
		LinearLayout manpowerTxt = (LinearLayout)findViewById(R.id.manpowerIcon);
		LinearLayout statisticsTxt = (LinearLayout)findViewById(R.id.statisticsIcon);
		LinearLayout coporationTxt = (LinearLayout)findViewById(R.id.coporationIcon);
		LinearLayout tradeTxt = (LinearLayout)findViewById(R.id.tradeIcon);
		LinearLayout educationTxt = (LinearLayout)findViewById(R.id.educationIcon);
		LinearLayout rentalguideTxt = (LinearLayout)findViewById(R.id.rentalGuideIcon);
		LinearLayout purchaseTxt = (LinearLayout)findViewById(R.id.purchaseIcon);
		LinearLayout kbiznewsTxt = (LinearLayout)findViewById(R.id.kbizNewsIcon);
		
		businessTxt.setOnClickListener(this);
		manpowerTxt.setOnClickListener(this);
		statisticsTxt.setOnClickListener(this);
		coporationTxt.setOnClickListener(this);
		tradeTxt.setOnClickListener(this);
		educationTxt.setOnClickListener(this);
		rentalguideTxt.setOnClickListener(this);
		purchaseTxt.setOnClickListener(this);
		kbiznewsTxt.setOnClickListener(this);
		
		NEW_BOOK_LIST_IMAGE = new ArrayList<Bitmap>();
		
		LinearLayout pushLayout = (LinearLayout)findViewById(R.id.pushLayout);
		LinearLayout LoginMenuLayout = (LinearLayout)findViewById(R.id.LoginMenuLayout);
		LinearLayout NonLoginMenuLayout = (LinearLayout)findViewById(R.id.NonLoginMenuLayout);
		LinearLayout autoLogin = (LinearLayout)findViewById(R.id.autoLoginLayout);
		newbookList = (LinearLayout)findViewById(R.id.newBookLayout);
		// The user counts as logged out if either the stored user id or password is blank. Only
		// the logged-in branch fills loginText and shows the new-book section.
		if(LC.isNullOrWhiteSpace(LC.GetUserRead(Main.this, "userid")) || 
				LC.isNullOrWhiteSpace(LC.GetUserRead(Main.this, "userpassword")) )
		{
			pushLayout.setVisibility(View.GONE);
			newbookList.setVisibility(View.GONE);
			loginTxtBtn.setVisibility(View.VISIBLE);
			logoutTxtBtn.setVisibility(View.GONE);
			
			LoginMenuLayout.setVisibility(View.GONE);
			NonLoginMenuLayout.setVisibility(View.VISIBLE);
			autoLogin.setVisibility(View.VISIBLE);
		}
		else
		{
			loginText.setText(LC.GetUserRead(Main.this, "username") + " 님");
			pushLayout.setVisibility(View.VISIBLE);
			newbookList.setVisibility(View.VISIBLE);
			loginTxtBtn.setVisibility(View.GONE);
			logoutTxtBtn.setVisibility(View.VISIBLE);
			btnLogout.setVisibility(View.VISIBLE);
			
			LoginMenuLayout.setVisibility(View.VISIBLE);
			NonLoginMenuLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
			autoLogin.setVisibility(View.GONE);
		}
    }
    
    /**
     * Trims the keyword first, so input that is only spaces counts as empty and shows the prompt
     * instead of opening a search.
     */
    private void SearchProcess()
    {
    	String keyWord = inputSearchKey.getText().toString().trim();
    	if(LC.isNullOrWhiteSpace(keyWord))
    	{
    		Toast.makeText(this, "검색어를 입력하시기 바랍니다.", Toast.LENGTH_LONG).show();
    	}
    	else
    	{
    		Intent intent = new Intent( Main.this, SpongeWebView.class );
    		intent.putExtra("type", "LibraryUrl" );
    		// The keyword is URL-encoded after the trim. The web view resolves this path
    		// against the library base because the type is "LibraryUrl".
    		intent.putExtra("url", "/search?q=" + LC.TxtEncoder(keyWord));
    		intent.putExtra("title", getString(R.string.searchTitle));
    		startActivity( intent );
    	}
    }
    
    /**
     * Opens SpongeWebView with the three extras that every screen launch in this class uses: type,
     * url and title.
     */
    private void WebviewConnection(String type, String url, String title)
    {
    	Intent intent = new Intent( Main.this, SpongeWebView.class );
    	intent.putExtra("type", type);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity( intent );
    }
    
    /**
     * Runs on the worker thread. It takes at most 4 notices and 4 new books from the JSON, stores
     * them in the fields, and starts a cover download for each book. Any exception is only
     * printed, which leaves partly filled data for handler.
     */
    private void GetLibraryInformation(String LibraryURL)
    {
    	try
 		{
    		JSONObject jObject = new JSONmethod().downloadUrl(LibraryURL);
    		if(jObject != null)
			{
    			// Created only when the download returned an object, so handler's size check works
    			// only on this path.
    			boardArray = new ArrayList<HashMap<String, Object>>();
    			
    			// A missing or null "BoardDatas" leaves boardArray empty, and handler then hides
    			// the notice section.
    			boolean isCheckBoard = jObject.isNull("BoardDatas");
    			if(!isCheckBoard)
				{
	    			JSONArray jsonArr = jObject.getJSONArray("BoardDatas");				
					// Takes min(4, length) notices. For example, 6 entries give 4 and 2 entries
					// give 2.
					int ln = 4;
					if(jsonArr != null) {
						boardArray.clear();						
						if (jsonArr.length() < ln)
							ln = jsonArr.length();						
						for (int i = 0; i < ln; i++) 
						{
							HashMap<String, Object> map = new HashMap<String, Object>();			
							JSONObject boardObject = jsonArr.getJSONObject(i);
														
							map.put("l_id", boardObject.getString("l_id"));
							map.put("l_title", boardObject.getString("l_title"));		
							
							boardArray.add(map);
						}						
					}
    			}				
				
				// Unlike "BoardDatas", "NewBooks" is read without an isNull check, so a missing
				// key throws into the catch and no covers are requested.
				JSONArray newbookArray = jObject.getJSONArray("NewBooks");
				int newln = 4;
				if(newbookArray != null) {								
					if (newbookArray.length() < newln)
						newln = newbookArray.length();
					
					// This runs on the worker thread, so the view is changed through post.
					if(newln == 0)
					{
						newbookList.post(new Runnable(){ public void run(){ newbookList.setVisibility(View.GONE); } });
					}
					else
					{
						if(!LC.isNullOrWhiteSpace(LC.GetUserRead(Main.this, "userid")))
						{
							newbookList.post(new Runnable(){ public void run(){ newbookList.setVisibility(View.VISIBLE); } });
						}
					}
					
					// Slot i gets number String.valueOf(i), so NEW_BOOK_LIST_No[i] equals "i". The
					// grid adapter depends on that match.
					for (int i = 0; i < newln; i++) 
					{
						JSONObject newbookObject = newbookArray.getJSONObject(i);
						NEW_BOOK_LIST_No[i] = String.valueOf(i);
						NEW_BOOK_LIST_URL[i] = newbookObject.getString("l_image_url");
						NEW_BOOK_LIST_MAST[i] = newbookObject.getString("l_mast_id");
						String bookPath = NEW_BOOK_LIST_URL[i];
						
						// Paths containing "/sponge/images" always get the library base prefixed.
						// Other paths get it only when the base does not already appear in them.
						// For example, "/img/a.jpg" becomes base + "/img/a.jpg", and base +
						// "/img/a.jpg" stays as it is.
						if(!bookPath.toLowerCase().contains("/sponge/images"))
						{
							if(!bookPath.toLowerCase().contains(((LibtechGlobal)getApplication()).GLOBAL_LIBRARY_URL))
							{
								bookPath = ((LibtechGlobal)getApplication()).GLOBAL_LIBRARY_URL + NEW_BOOK_LIST_URL[i];
							}
						} 
						else
						{
							bookPath = ((LibtechGlobal)getApplication()).GLOBAL_LIBRARY_URL + NEW_BOOK_LIST_URL[i];
						}								
						
						// Passes the slot index as the second parameter, so the result can be
						// placed by slot whatever order the downloads finish in.
						new LogBitmap().execute(bookPath, String.valueOf(i));	
					}
				}
			}    		
 		} catch (Exception e) {
 			// Swallowing the error here still lets LibraryDataSetting send its message, so the
 			// loading dialog is always hidden.
 			e.printStackTrace();
 		}
    }
    
    /**
     * Strips the dots and compares the versions as integers. An update is offered only when the
     * store version is strictly higher.
     */
    private void AndroidVersionCheck()
    {
    	String myVersion = LC.GetMyPhoneVersion(Main.this);
    	
    	String maxVersion = LC.GetPlayStoreVersion(Main.this);
    	
    	// For example, "1.2.3" becomes 123 and "1.2.10" becomes 1210, so 1210 > 123 triggers the
    	// popup.
    	int newVer = Integer.parseInt(maxVersion.replace(".", ""));
    	int oldVer = Integer.parseInt(myVersion.replace(".", ""));
    	
    	if(oldVer < newVer)
    	{
    		ShowUpdatePopup();
    	}
    }
    
    /**
     * Two-button dialog. Update opens this package's store listing, and Cancel only dismisses the
     * dialog.
     */
    private void ShowUpdatePopup()
    {
    	SpongeDialog.Builder alertdialogbuilder = new SpongeDialog.Builder(this);
		
		alertdialogbuilder.setTitle("최신버전이 있습니다.\n업데이트하시겠습니까?")
         .setPositiveButton("업데이트",new DialogInterface.OnClickListener(){         
             @Override
             
             public void onClick(DialogInterface dialog, int which) {
                 
            	 Intent i = new Intent(Intent.ACTION_VIEW);
                 // Uses the market: scheme, which needs an app registered to handle it. The
                 // side-menu update entry in onClick uses a web address instead.
                 i.setData(Uri.parse("market://details?id="+getPackageName()));
                 startActivity(i);
          }         
         });
         alertdialogbuilder.setNegativeButton("취소",new DialogInterface.OnClickListener(){          
             public void onClick(DialogInterface dialog, int which) {
            	 dialog.cancel();
          }            
         });
        
         alertdialogbuilder.create().show();
    }
    
    /**
     * Adapter for the notice list over a list of maps built in GetLibraryInformation.
     */
    public class ListViewAdapter extends BaseAdapter
	 {
		 private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
		 
		 public ListViewAdapter(Context context, List<HashMap<String, Object>> mlistData) 
		 {
			 this.mData = mlistData;
		 }
		 @Override
		 public int getCount() {
			 return mData.size();
		 }
	
		 @Override
		 public Object getItem(int position) {
			 // Returns the position rather than the map, so callers needing the data must read it
			 // from the row views.
			 return position;
		 }
	
		 @Override
		 public long getItemId(int position) {
			 return position;
		 }
	
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) 
		 {
			 // Inflates a new row on every call and ignores convertView, so rows are never
			 // recycled.
			 View v = getLayoutInflater().inflate(R.layout.listview_item, parent, false);
		     
			 TextView tv_rowID = (TextView)v.findViewById(R.id.listId);
			 TextView tv_rowMastID = (TextView)v.findViewById(R.id.listname);
			 TextView tv_rowName = (TextView)v.findViewById(R.id.listItem);
			 
			 tv_rowID.setText((String) mData.get(position).get("l_id"));
			 // Notice maps hold only "l_id" and "l_title", so this lookup is null for notice rows.
			 tv_rowMastID.setText((String) mData.get(position).get("l_mast_id"));
			 tv_rowName.setText((String) mData.get(position).get("l_title"));
			
			 return v;
		 }	 
	 }
    
    /**
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * views. Any exception, including a null boardArray, falls to the toast in the catch.
     */
    Handler handler = new Handler(){
		@Override
		public void handleMessage(Message hmsg)
		{					
			try
			{
				CDialog.hideLoading(Main.this);
				
				ListView boardList = (ListView)findViewById(R.id.boardList);
				// With no notices, the whole notice section is hidden instead of showing an empty
				// list.
				if(boardArray.size() > 0)
				{					
					ListViewAdapter listada = new ListViewAdapter(Main.this, boardArray);
					listada.notifyDataSetChanged();
					boardList.setAdapter(listada);
					
					// Must run after setAdapter, because it measures rows from the same adapter.
					listViewHeightSet(listada, boardList);
					boardList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
					{
						@Override
						public void onItemClick(AdapterView<?> view, View select, int pos, long id) {
								
							TextView tv_rowID = (TextView)select.findViewById(R.id.listId);
							String vid = tv_rowID.getText().toString().trim();
							// The row's hidden id text gives the notice id. For example, id 15
							// opens "/Board/Detail/15?n=notice".
							WebviewConnection("LibraryUrl", "/Board/Detail/" + vid + "?n=notice", getString(R.string.notice));
						}
					});
					
				}
				else
				{
					LinearLayout boardLayout = (LinearLayout)findViewById(R.id.boardLayout);
					boardLayout.setVisibility(View.GONE);
				}
				
				// The click listener is attached here, but the grid's adapter is set by each
				// finished LogBitmap task.
				newbookGrid = (GridView)findViewById(R.id.newBookGridview);
				newbookGrid.setVerticalScrollBarEnabled(false);
				newbookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{
					@Override
					public void onItemClick(AdapterView<?> view, View select, int pos, long id) {
							
						TextView tv_rowMastID = (TextView)select.findViewById(R.id.mastId);
						String mastId = tv_rowMastID.getText().toString().trim();						
						// mastId is filled only for slots whose cover arrived. Tapping an empty
						// slot opens "/Search/Detail/" with no id.
						WebviewConnection("LibraryUrl", "/Search/Detail/" + mastId, getString(R.string.newbook));						
					}
				});
				
			}
			catch(Exception e)
			{
				Toast.makeText(Main.this, "공지사항 또는 신착도서 정보를 받아올 수 없습니다.", Toast.LENGTH_LONG).show();
			}
		}
	};
    
    /**
     * Runs on the main thread after the login thread has stored LoginResult. Success registers the
     * push entry with "new", and failure shows a toast.
     */
    Handler loginHandler = new Handler()
	{
		public void handleMessage(Message hmsg)
		{	
			if(LoginResult) // 로그인 성공시
        	{
        		loginTask.PushCheck(Main.this, "new");
        	}
        	else
        	{
        		Toast.makeText(Main.this, "아이디 또는 비밀번호를 다시 입력해보시기 바랍니다.", Toast.LENGTH_LONG).show();
        	}
		}
	};
    
    /**
     * Downloads one cover. params[0] is the full image address and params[1] is the slot number as
     * text.
     */
    private class LogBitmap extends AsyncTask<String, Integer, Bitmap>
    {
		Bitmap group = null;
		int slot;
		@Override
		protected Bitmap doInBackground(String ... params)
		{	
			// Parsed before the network call, so the slot is known even when the download fails.
			slot = Integer.parseInt(params[1]);
			HttpURLConnection conn = null;
			try{
				URL url = new URL(params[0]);
				conn = (HttpURLConnection)url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				group = BitmapFactory.decodeStream(is);				
				// If decoding yields null, the scale call throws, group stays null, and null is
				// returned.
				group = Bitmap.createScaledBitmap(group, 160, 220, true);
			}catch(Exception e){
				try{
					Log.e("log_bitmap", "Error parsing data " + e.toString());
				}catch(Exception t){
					Log.d("Background Task", t.toString());
				}
			}

			// Runs on both success and failure, because the catch above does not return.
			if(conn != null){
				conn.disconnect();
			}
			return group;
		}	

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			try{
				if(bitmap != null){
					// Each image goes to its book's slot, whatever order the downloads finish in.
					// Slots of failed or unfinished downloads hold null.
					while(NEW_BOOK_LIST_IMAGE.size() <= slot) NEW_BOOK_LIST_IMAGE.add(null);
					NEW_BOOK_LIST_IMAGE.set(slot, bitmap);
				}						
				// Rebuilds the adapter after every finished download, so the grid repaints with
				// all covers received so far.
				if(NEW_BOOK_LIST_IMAGE.size() > 0){					
					newbookGrid.setAdapter(new NewBookImageAdapter(Main.this, NEW_BOOK_LIST_No, NEW_BOOK_LIST_MAST));					
				}				
			}catch(Exception e){
				Log.e("log_bitmap", e.toString());
			}
		}
    }
    
	/**
	 * Grid adapter over the slot numbers and master ids. Cover images are read from
	 * NEW_BOOK_LIST_IMAGE at getView time.
	 */
	private class NewBookImageAdapter extends BaseAdapter {
		private Context context;
		private final String[] newBookNo;
		private final String[] newBookMast;
		
		public NewBookImageAdapter(Context context, String[] imageNoList, String[] imageMastList) 
		{	
			this.context = context;
			this.newBookNo = imageNoList;
			this.newBookMast = imageMastList;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) 
		{	
			String position_no = "";
			// Fills a cell only when creating it. A recycled convertView is returned as it is,
			// keeping whatever it showed before.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View gridView = inflater.inflate(R.layout.newbookitem, null);
				position_no = newBookNo[position];
				// Finds the image list index equal to this slot's number. Because slot i holds
				// "i", this picks image[position]. Empty-string slots match nothing and stay
				// blank.
				for(int i = 0 ; i < NEW_BOOK_LIST_IMAGE.size(); i++)
				{
					if((position_no != null && position_no.equals(String.valueOf(i))))
					{
						if(NEW_BOOK_LIST_IMAGE.get(i) != null)
						{
							ImageView imageView = (ImageView) gridView.findViewById(R.id.newbookimg);
							imageView.setImageBitmap(NEW_BOOK_LIST_IMAGE.get(i));
							TextView tv_rowMastID = (TextView)gridView.findViewById(R.id.mastId);
							tv_rowMastID.setText(newBookMast[position]);
						}						
					}
				}
				convertView = gridView;
			}
			
			return convertView;
		}
	
		@Override
		public int getCount() {
			// Always 4, the array length, even when fewer books were received. The extra cells
			// render blank.
			return newBookNo.length;
		}
	
		@Override
		public Object getItem(int position) {
			return newBookNo[position];
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	}
    
    /**
     * Sums each row's measured height plus the dividers between rows, then fixes the list to that
     * height so every row shows without the list scrolling.
     */
    private void listViewHeightSet(Adapter listAdapter, ListView listView) {
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
    
    /**
     * Message 0 clears exitFlag, ending the two-second window for a second back press.
     */
    private Handler exitHandler = new Handler()
        {
			@Override
			public void handleMessage(Message msg) 
			{
				if ( msg.what == 0 )
					exitFlag = false;
			}
        };
    
    
	private boolean exitFlag = false;
	
	/**
	 * The first press arms exitFlag and schedules its reset after 2000 ms. A second press inside
	 * that window leaves the app.
	 */
	public void onBackPressed() 
	{		
		if ( !exitFlag )
		{
			Toast.makeText(this, "'뒤로' 버튼 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
			exitFlag = true;
			
			exitHandler.sendEmptyMessageDelayed( 0, 2000 );
		}
		else
		{			
			// Unless auto-login is stored as "true", the saved login fields are overwritten with
			// empty strings and auto-login is stored as "false".
			if(!preference.getSharedPreference(Main.this, "autologin").equals("true"))
			{
				LC.LocalFileSave(Main.this, "", "", "", "", "", "", "", "", "");
				preference.putSharedPreference(Main.this, "autologin", "false");
			}
			
			moveTaskToBack( true );
			LC.Exit();
		}
	} 
	
	@Override
	protected void onDestroy()
	{
		// Keeps actList from holding finished instances.
		actList.remove(Main.this);
		super.onDestroy();
	}
	
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) 
	{
		switch(actionId)
		{
			case EditorInfo.IME_ACTION_SEARCH:
				{
					SearchProcess();
				}
			break;
		}
		// Returning false after starting the search lets the default editor action handling run as
		// well.
		return false;
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.updateLayout:
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
                // Opens the store page for this package through a web address rather than the
                // market: scheme.
                i.setData(Uri.parse("https://market.android.com/details?id="+getPackageName()));
                startActivity(i);
			}
			break;
			
			case R.id.sendEmailLayout:
			{
				String appName = ((LibtechGlobal)getApplication()).GLOBAL_LIBRARY_NAME;  
				
				Intent itSend = new Intent(android.content.Intent.ACTION_SEND); 
		        itSend.setType("text/plain"); 
		        // Lists every app that can send plain text, so one of them can be pinned as the
		        // target.
		        List<ResolveInfo> activitiesList = getPackageManager().queryIntentActivities(itSend, 0); 
		        ResolveInfo gmailResolveInfo = null; 
		        
		        // If several apps match, the loop keeps the last one. With no match, the intent is
		        // left for the system to resolve.
		        for (ResolveInfo info : activitiesList) 
		        { 
		            // Prefer the Gmail app when it is installed
		            if ( ( info.activityInfo.packageName.endsWith(".gm") ) 
		            || ( (info.activityInfo.name.toLowerCase().contains("gmail") ) ) )
		                gmailResolveInfo = info; 
		        } 
		        if (gmailResolveInfo != null)
		        { 
		        	itSend.setClassName(gmailResolveInfo.activityInfo.packageName, gmailResolveInfo.activityInfo.name);
		        } 
		        
				itSend.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });
		        itSend.putExtra(android.content.Intent.EXTRA_SUBJECT, appName + " 앱에 대한 개선사항입니다.");
		        itSend.putExtra(android.content.Intent.EXTRA_TEXT, appName + " 앱에 대한 개선사항을 입력해주세요.");
		        startActivity(itSend);
			}
			break;
			
			case R.id.newbookIcon:
			{
				WebviewConnection("LibraryUrl", "/Search/New", getString(R.string.newbook));
			}
			break;
			
			case R.id.guideIcon:
			{
				WebviewConnection("LibraryUrl", "/Common?html=/Users/Kfsb/Docs/libraryGuide.cshtml", getString(R.string.guide));
			}
			break;
			
			case R.id.kbizDataIcon:
			{
				WebviewConnection("LibraryUrl", "/Common?html=/Users/Kfsb/Docs/kbizSearch.cshtml", getString(R.string.kbizData));
			}
			break;
			
			case R.id.researchIcon:
			{
				WebviewConnection("LibraryUrl", "/Board?n=researchservice", getString(R.string.research));
			}
			break;
			
			case R.id.ebookIcon:
			{
				// As in UISetting, the user counts as logged in only when both the stored id and
				// password are non-blank.
				boolean islogin = false;
	    		if(!LC.isNullOrWhiteSpace(LC.GetUserRead(Main.this, "userid")) && !LC.isNullOrWhiteSpace(LC.GetUserRead(Main.this, "userpassword")))
	    		{
	    			islogin = true;
	    		}
	    		
	    		if(islogin)
                {
                	Intent intent = LC.CheckPackage(this, "com.incube.newepub", "yes24");
                	startActivity(intent);
                }
                else
                {
                	Toast.makeText(this, "로그인 후 이용하시기 바랍니다.", Toast.LENGTH_LONG).show();
                }
			}
			break;
			
			case R.id.purchaseIcon:
			{
				// "ExternalUrl" cases pass complete addresses, while "LibraryUrl" cases pass paths
				// under the library site.
				WebviewConnection("ExternalUrl", "https://www.kbiz.or.kr/ko/contents/contents/contents.do?mnSeq=292", getString(R.string.purchase));
			}
			break;
			
			case R.id.manpowerIcon:
			{
				WebviewConnection("ExternalUrl", "https://www.kbiz.or.kr/ko/contents/contents/contents.do?mnSeq=370", getString(R.string.manPower));
			}
			break;
			
			case R.id.dbIcon:
			{
				WebviewConnection("ExternalUrl", "http://kiss.kstudy.com", getString(R.string.db));
			}
			break;
			
			case R.id.businessIcon:
			{
				WebviewConnection("ExternalUrl", "https://www.kbiz.or.kr/ko/contents/contents/contents.do?mnSeq=337", getString(R.string.business));
			}
			break;
			
			case R.id.tradeIcon:
			{
				WebviewConnection("ExternalUrl", "https://www.kbiz.or.kr/ko/contents/contents/contents.do?mnSeq=308", getString(R.string.trade));
			}
			break;
			
			case R.id.coporationIcon:
			{
				WebviewConnection("ExternalUrl", "https://www.kbiz.or.kr/ko/contents/contents/contents.do?mnSeq=285", getString(R.string.cooperative));
			}
			break;
			
			case R.id.educationIcon:
			{
				WebviewConnection("ExternalUrl", "https://www.sbhrdc.re.kr", getString(R.string.education));
			}
			break;
			
			case R.id.rentalGuideIcon:
			{
				WebviewConnection("ExternalUrl", "https://www.kbiz.or.kr/ko/contents/contents/contents.do?mnSeq=368", getString(R.string.rentalGuide));
			}
			break;
			
			case R.id.statisticsIcon:
			{
				WebviewConnection("ExternalUrl", "https://www.kbiz.or.kr/ko/contents/contents/contents.do?mnSeq=317", getString(R.string.statistics));
			}
			break;
			
			case R.id.kbizNewsIcon:
			{
				WebviewConnection("ExternalUrl", "http://news.kbiz.or.kr/", getString(R.string.kbizNews));
			}
			break;
			
			case R.id.loginBtn:
			{
				// The id is checked before the password, so only one missing-field toast appears
				// at a time.
				EditText idEdit = (EditText)findViewById(R.id.edit_id);
				EditText pwdEdit = (EditText)findViewById(R.id.edit_pw);
				final String inputId = idEdit.getText().toString().trim();
				final String inputPwd = pwdEdit.getText().toString().trim();
				
				if(LC.isNullOrWhiteSpace(inputId))
				{
					Toast.makeText(Main.this, "아이디를 입력하시기 바랍니다.", Toast.LENGTH_LONG).show();
				}				
				else if(LC.isNullOrWhiteSpace(inputPwd))
				{
					Toast.makeText(Main.this, "비밀번호를 입력하시기 바랍니다.", Toast.LENGTH_LONG).show();
				}				
				else
				{
					// The checkbox state is copied into autoLoginValue and passed to the login
					// call.
					CheckBox autologinCheck = (CheckBox)findViewById(R.id.autoLoginCheck);
					if(autologinCheck.isChecked())
					{
						autoLoginValue = true;
					}
					else
					{
						autoLoginValue = false;
					}
					
					ShowLoginProcess(inputId, inputPwd, autoLoginValue);
				}
			}
			break;
			
			case R.id.closeSideBtn:
			{
				mSideMenu.toggleRightDrawer();
				mSideMenuOpen = false;
			}
			break;
			
			case R.id.loginTxtBtn:
			case R.id.logoutTxtBtn:
			{
				// All three drawer buttons only toggle the drawer, and mSideMenuOpen is set to
				// false without reading the drawer's state.
				mSideMenu.toggleRightDrawer();
				mSideMenuOpen = false;
			}
			break;
			
			case R.id.boardMoreLayout:
			{
				WebviewConnection("LibraryUrl", "/Board?n=notice", getString(R.string.notice));
			}
			break;
			
			case R.id.newbookMoreLayout:
			{
				WebviewConnection("LibraryUrl", "/Search/New", getString(R.string.newbook));
			}
			break;
			
			case R.id.logoutBtn:
			{
				loginTask.LogOut(Main.this);
			}
			break;
			
			case R.id.searchBtn:
			{
				SearchProcess();
			}
			break;
			
			case R.id.mainTab1:
			{
				// Starts a new Main on top of this one, which reloads the home data and adds
				// another entry to actList.
				Intent it = new Intent( Main.this, Main.class );
				startActivity(it);
			}
			break;
			
			case R.id.mainTab2:
			{
				WebviewConnection("LibraryUrl", "/Search", getString(R.string.dataSearch));
			}
			break;
			
			case R.id.mainTab3:
			{
				WebviewConnection("LibraryUrl", "/Board?n=researchservice", getString(R.string.report));
			}
			break;
			
			case R.id.mainTab4:
			{
				WebviewConnection("LibraryUrl", "/Common?html=/Users/Kfsb/Docs/relation01.cshtml", getString(R.string.site));
			}
			break;
		}
	}
	
	/**
	 * Login runs off the main thread. The result travels through the LoginResult field, and
	 * loginHandler reads it only after this thread stores it and sends the message.
	 */
	private void ShowLoginProcess(final String id, final String pwd, final boolean checked)
	{			
		new Thread(new Runnable(){
			
			@Override
			public void run()
			{				
				LoginResult =  loginTask.LibtechLogin(Main.this, id, pwd, checked);
				loginHandler.sendEmptyMessage( 0 );
			}		
		}).start();
	}
}
