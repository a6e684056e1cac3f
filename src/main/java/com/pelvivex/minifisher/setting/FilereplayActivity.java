/*
 * Lists the files in the "rcvData" folder at the root of external storage, newest first, and lets
 * the user act on them. Rows whose checkbox is ticked go into deleteFileList, and the delete icon
 * removes them after confirmation. A long press records the chosen file in curOperateFile and its
 * name and path fields, then opens a bottom dialog whose rename and send actions read those
 * fields. Tapping a row's replay area starts replay through FileService, raises
 * MainActivity.isRepaly and switches to MainActivity. The return button hands the file count back
 * under "filenum".
 */
package com.pelvivex.minifisher.setting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelvivex.minifisher.MainActivity;
import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.dialog.WaitingDialog;
import com.pelvivex.minifisher.file.FileService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 文件回放界面
 * 
 * 每个文件可以进行重命名，删除，分享三种操作
 * 文件分享可以借助于微信进行传输
 *
 */
public class FilereplayActivity  extends Activity{
	private TextView fileReplay;
	private LinearLayout layout_right;
    private ListView mListView;
    private MylistAdapter mMylistAdapter;
    private LinearLayout ll_left;
    private TextView tv_left;
    private ImageView delete_image;
    /**
     * Created at field initialisation with this activity as its argument; starReplay is used to
     * begin replay of a tapped file.
     */
    private FileService fileServer = new FileService(this);
    /**
     * Files ticked for deletion, added and removed by the row checkbox listeners and emptied after
     * each confirmed delete.
     */
    private List<File> deleteFileList;
    private RelativeLayout filereplay_main;
    private WaitingDialog waitingDialog;
    /**
     * Number of entries in the last folder listing made by addFile; it is sent back as the
     * "filenum" result.
     */
    private int filenum;
    /**
     * Shared between the long-press handler, which sets them, and reNameFile and
     * ShareFileToWeiXin, which read them.
     */
    File curOperateFile;
    String curOperateFileName,curOperateFilePath;
    
    /**
     * App id passed to WXAPIFactory.createWXAPI when sharing.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    
    private Handler mHandler = new Handler();  
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_filereplay);
		mMylistAdapter = new MylistAdapter(this);
		deleteFileList=new ArrayList<File>();
		waitingDialog = new WaitingDialog(this, R.style.callDialogTheme);
		filereplay_main = (RelativeLayout) findViewById(R.id.filereplay_main);
		
    	//通过判断当前水平方向
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			filereplay_main.setBackgroundResource(R.drawable.bg1);
		}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			filereplay_main.setBackgroundResource(R.drawable.bg);	
		}				
		initview();
	}
	
    /**
     * 初始化界面
     */
	private void initview(){
		fileReplay=(TextView) findViewById(R.id.tv_title_header);
		fileReplay.setText(getResources().getText(R.string.file_replay));
		layout_right=(LinearLayout)findViewById(R.id.layout_right);
		layout_right.setVisibility(View.GONE);
		ll_left=(LinearLayout)findViewById(R.id.ll_left);
		tv_left=(TextView)findViewById(R.id.tv_left);
		tv_left.setText(getResources().getText(R.string.returns));
		
		ll_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();				
				// filenum reflects the latest reload, so deletes and renames made here are already
				// counted.
				intent.putExtra("filenum", filenum);
				setResult(RESULT_OK, intent);
		        finish();
			}
		});
		
		mListView=(ListView)findViewById(R.id.replaylist);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		         @Override
		         public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
		           int arg2, long arg3) {

		          // The adapter position indexes the same sorted list the rows were drawn from.
		          curOperateFile=mMylistAdapter.getFile(arg2);
		          curOperateFileName=curOperateFile.getName();
		          // Parent path with a trailing separator, so the share code can join it to the
		          // name by plain concatenation.
		          curOperateFilePath=curOperateFile.getParentFile().getPath()+File.separator;
		          showOperteFileDialog();
		          return true;
		         }
		         
		}); 
		// Fills the list before the adapter is attached, so the first layout already shows the
		// files.
		mMylistAdapter.addFile();
		mListView.setAdapter(mMylistAdapter);
		
		delete_image = (ImageView)findViewById(R.id.delete_image);
		delete_image.setVisibility(View.VISIBLE);
		
		delete_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Nothing happens while no row is ticked.
				if(deleteFileList.size()>=1){
					new AlertDialog.Builder(FilereplayActivity.this)
	                .setTitle(getResources().getString(R.string.dia_confirm))
	                .setIcon(android.R.drawable.ic_dialog_info)
	                .setMessage(getResources().getString(R.string.confirm_delete))
	                .setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which) {
	                		// A file that fails to delete is only logged; the list is still
	                		// cleared and reloaded, so it drops out of the marks but remains in
	                		// the listing.
	                		for(int i=0;i<deleteFileList.size();i++){
	                			if(!deleteFileList.get(i).delete()){
	                  		 			Log.e("FilereplayActivity", "Delete file error");
	                		       }
	                		}
	                		deleteFileList.clear();
	                		// Reloads from disk rather than removing entries one by one, so the
	                		// list and filenum match what is actually left.
	                		mMylistAdapter.addFile();
	                		mMylistAdapter.notifyDataSetChanged();
	                    }                                          	
	                }).setNegativeButton(getResources().getString(R.string.cancels), new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which) {
	                		
	                    }  
	                })
	                .show();
				}
			}
		});
	}
	
	/**
	 * 文件重命名
	 */
	
	private void reNameFile(){
		 View textEntryView = LayoutInflater.from(FilereplayActivity.this).inflate(R.layout.dialog_filerename, null);
		 final EditText et_fishername = (EditText)textEntryView.findViewById(R.id.set_filename);
		 final TextView fileAlertInfo = (TextView)textEntryView.findViewById(R.id.filealert_info);

		 final File file=curOperateFile;
		 final String filepath=file.getParentFile().getPath()+File.separator;
		 final String fileName=file.getName();
		 // Expects a name of at least five characters with a dot after them. Only the part between
		 // index 5 and the last dot is editable: for "abcdefgh.txt" the box shows "fgh" and the
		 // prefix "abcde" is kept.
		 String diapalyfileName=fileName.substring(5,fileName.lastIndexOf("."));
		 final String prename=fileName.substring(0,5);
		 et_fishername.setText(diapalyfileName);

		 new AlertDialog.Builder(FilereplayActivity.this)
		 .setTitle(getResources().getString(R.string.file_rename))
		 .setIcon(android.R.drawable.ic_dialog_info)
		 .setView(textEntryView)
		 .setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 // The extension is always ".txt", whatever the old one was, and surrounding
				 // spaces in the input are dropped.
				 String newname=prename+(et_fishername.getText().toString().trim())+".txt";
				 
				 // The list reloads only on success; a failed rename leaves it as it was and
				 // writes a log entry.
				 if(file.renameTo(new File(filepath+newname))){
					 mMylistAdapter.addFile();
					 mMylistAdapter.notifyDataSetChanged();
				 }else{
					 Log.e("FilerepalyActivity", "重命名失败");
				 }
			 }   
		})
		.setNegativeButton(getResources().getString(R.string.cancels), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
		
				}  
			})
			.show();									     
	}
	
	/**
	 * 分享文件至微信
	 */
	private void ShareFileToWeiXin(){
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);	
        WXFileObject fileObj = new WXFileObject();
        //本机路径
        Log.e("Filereplay", curOperateFilePath);
        Log.e("Filereplay", curOperateFileName);
        // Whole file read into memory; this is null if the read failed.
        byte[] byteData=inputStreamToByte(curOperateFilePath+curOperateFileName);
        fileObj.fileData = byteData;
        fileObj.filePath=curOperateFilePath+curOperateFileName;
        WXMediaMessage msg = new WXMediaMessage(fileObj);
        msg.title = curOperateFileName;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Targets a chat session rather than another sharing scene.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // The request is sent before the installation check, so the toast only follows the
        // attempt.
        wxapi.sendReq(req);
        // The SDK tells whether WeChat is on the phone; without it nothing receives the file.
        if (!wxapi.isWXAppInstalled()) {
            Toast.makeText(this, R.string.wx_not_installed, Toast.LENGTH_SHORT).show();
        }
     }
	
	/**
	 *将文件输入流转换为字节流
	 *@return 字节数组，读取失败时为null
	 */
	public static byte[] inputStreamToByte(String path){
        // Reads one byte at a time until read returns -1, collecting the bytes in a
        // ByteArrayOutputStream; any exception is printed and leaves the result null.
        FileInputStream is;
        byte[] bytestream = null;
		try {
			is = new FileInputStream(path);
	        ByteArrayOutputStream bytestreams = new ByteArrayOutputStream();
	        int ch;
	        while ((ch = is.read()) != -1) {
	            bytestreams.write(ch);
	        }
	        bytestream = bytestreams.toByteArray();
	         
	        bytestreams.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

        return bytestream;
    }
	
	/**
	 * 文件操作选择框
	 */
	public void showOperteFileDialog() { 
		// One listener instance holds this dialog, so each option can dismiss it before acting.
		final Dialog d = new Dialog(FilereplayActivity.this, R.style.draw_dialog);
		MyOnClickListener clickListener = new MyOnClickListener(d);
		View v = getLayoutInflater().inflate(R.layout.popup_operate_file,null);
		v.findViewById(R.id.tv_rename_file).setOnClickListener(clickListener);
		v.findViewById(R.id.tv_send_file).setOnClickListener(clickListener);
		v.findViewById(R.id.tvCancel).setOnClickListener(clickListener);
		d.setContentView(v);
		Window w = d.getWindow();
		// Docked at the bottom with a slide animation.
		w.setGravity(Gravity.BOTTOM);
		w.setWindowAnimations(R.style.ani_popup_publish);
		
		WindowManager.LayoutParams popParams = w.getAttributes();
		// A dim of 0 leaves the list behind the dialog undimmed.
		popParams.dimAmount = 0f;
		w.setAttributes(popParams);		
		d.show();		
	}
	
	@TargetApi(19)
	class MyOnClickListener implements View.OnClickListener {

		Dialog dialog;
		public MyOnClickListener(Dialog d) {
			this.dialog = d;
		}
		@Override
		public void onClick(View v) {
			// Branches on the tapped view id from the dialog layout; ids not listed fall to the
			// default and do nothing.
			switch (v.getId()) {
			 	case R.id.tv_rename_file:
			 		dialog.dismiss();	
			 		reNameFile();
			 		break;
			 	case R.id.tv_send_file:
			 		Log.e("Filereplay", "分享文件");
			 		// The share runs on the UI thread between show and dismiss, so the waiting
			 		// dialog only closes once ShareFileToWeiXin has returned.
			 		waitingDialog.show();
			 		dialog.dismiss();
			 		ShareFileToWeiXin();
			 		waitingDialog.dismiss();
			 		break;
			 	case R.id.tvCancel:
			 		dialog.dismiss();
			 		break;
			 	default:
			 		break;
			}
		}
	}
	 
	public class MylistAdapter extends BaseAdapter{
	  private Activity activity;
	  private LayoutInflater inflater;
	  private List<File> fileList;
	  public MylistAdapter(Activity activity){
	   this.activity=activity;
	   this.fileList=new ArrayList<File>();
	   inflater=activity.getLayoutInflater();
	  }
	  /**
	   * Rebuilds the list from scratch each call. When storage is not mounted the list stays
	   * empty; when the folder is missing a toast is shown; in both cases filenum keeps its old
	   * value.
	   */
	  public void addFile(){
	   fileList.clear();
	   if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	     //文件目录：SD root下的rcvData
		 File root=new File(Environment.getExternalStorageDirectory(),"rcvData");
	     if(!root.exists()){
	      Toast toast=Toast.makeText(FilereplayActivity.this, activity.getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT);
	      toast.show();
	     }else{
	      File[] file=root.listFiles();
	      if(file!=null){
	    	  filenum=file.length;
		      for(int i=0;i<file.length;i++){
		       fileList.add(file[i]);
		      }
	      }
	      // Newest first by last-modified time, via FileComparator.
	      Collections.sort(fileList, new FileComparator());
	     }
	   }
	  }
	  @Override
	  public int getCount() {
	   return fileList.size();
	  }
	
	  @Override
	  public Object getItem(int arg0) {
	   return fileList.get(arg0);
	  }
	  /**
	   * 获得当前文件
	   */
	  public File getFile(int arg0) {
	   return fileList.get(arg0);
	  }
	
	  @Override
	  public long getItemId(int arg0) {
	   return arg0;
	  }
	
	  @Override
	  public View getView(final int position, View convertView, ViewGroup arg2) {
	   ViewHolder viewHolder;
	   if(convertView==null){
	    convertView=inflater.inflate(R.layout.listitem_filereplay, null);
	    viewHolder=new ViewHolder();
	    viewHolder.fileimage=(CheckBox)convertView.findViewById(R.id.fileimage);
	    viewHolder.timeinfo=(TextView)convertView.findViewById(R.id.timeinfo);
	    viewHolder.filelength=(TextView)convertView.findViewById(R.id.filelength);
	    viewHolder.replayimagearea=(RelativeLayout)convertView.findViewById(R.id.replayimagearea);
	    viewHolder.replayimage=(ImageView)convertView.findViewById(R.id.replayimage);
	    viewHolder.fileitem=(RelativeLayout)convertView.findViewById(R.id.fileitem);
	    viewHolder.fileitem.setBackgroundResource(R.drawable.filerepalyback);
	    convertView.setTag(viewHolder);
	   }else{
	    viewHolder=(ViewHolder)convertView.getTag();
	   }
	   if(fileList!=null){
	    File file= fileList.get(position);
	    String fullFileName=file.getName();
	    // Drops the first five characters of the name for display, the same prefix that renaming
	    // keeps fixed.
	    String dispFileName=fullFileName.substring(5);
	    // Each bind shows the row unchecked; the listener set below adds or removes this
	    // position's file in deleteFileList.
	    viewHolder.fileimage.setChecked(false);
	    viewHolder.timeinfo.setText(dispFileName);
	    long filelength=file.length();
		// Above 1024 bytes the size is shown in KB, rounded half-up to two places: 1536 bytes
		// gives 1.5, shown as "1.5KB". Exactly 1024 bytes still shows "1024B".
		if(filelength>1024){
		   float length_kb=new BigDecimal((float)filelength/1024).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		   viewHolder.filelength.setText(length_kb+"KB");
		}else{
		   viewHolder.filelength.setText(filelength+"B");
		}
		// The icon depends only on whether the name contains "FFQ1".
		if(fullFileName.contains("FFQ1")){
			viewHolder.replayimage.setImageResource(R.drawable.top_blue_bg_on_2);
		}else{
			viewHolder.replayimage.setImageResource(R.drawable.ablewifi_bg);
		}
	    viewHolder.fileimage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			if(arg1){
       			deleteFileList.add(fileList.get(position));}
			else{
				deleteFileList.remove(fileList.get(position));
			}
			}
		});
	    viewHolder.replayimagearea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String replayFileName = fileList.get(position).getName();
			    // The flag is raised before replay starts, and MainActivity is opened even when
			    // the name is empty or the file is not found.
			    MainActivity.isRepaly = true;
			    if(!TextUtils.isEmpty(replayFileName)){
					try {
						
						// A FileNotFoundException is only printed, and the activity still switches
						// to MainActivity.
						fileServer.starReplay(replayFileName,0);
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(FilereplayActivity.this,MainActivity.class);
				startActivity(intent);				
				// Finishing removes this screen, so back from MainActivity does not return here.
				FilereplayActivity.this.finish();				
			}
	    });
	   }else{
	    convertView=null;
	   }
	   return convertView;
	  }
	 }
	 
	//ViewHolder静态类
	static class ViewHolder{
	  CheckBox fileimage;
	  TextView timeinfo;
	  TextView filelength;
	  RelativeLayout replayimagearea;
	  ImageView replayimage;
	  RelativeLayout fileitem;
	}
	
	/**
	 * 用来根据日期排序文件的比较器
	 */
	public class FileComparator implements Comparator<File>{
		@Override
		public int compare(File lhs, File rhs) {
			if(lhs.lastModified()>rhs.lastModified()){
				return -1;
			}else if(lhs.lastModified()<rhs.lastModified()){
				return 1;
			}else{
				return 0;
			}		
		}
	}
	/**
	 * 将文件时间从long型转换为字符串
	 * @param time
	 * 				时间的long型表示
	 * @return date
	 * 				时间的字符串型表示
	 */
	public static String getStringDate(long time) {
        Date currentTime = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }
	
	/**
	 * Reads the orientation from the current resources rather than newConfig and picks the
	 * background image to match.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		//监听旋转，使旋转时切换背景图
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			filereplay_main.setBackgroundResource(R.drawable.bg1);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			filereplay_main.setBackgroundResource(R.drawable.bg);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	protected void onDestroy() {
		super.onDestroy();

	}
}
