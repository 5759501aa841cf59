/*
 * Lets the user pick an executor from the project's members and a due day for a PDF note issue,
 * then pushes the changes to the server as a chain of requests. onCreate unpacks the arguments
 * into two parallel lists and into the current executor and due day. onCreateView wires the back,
 * done, member and date controls, whose callbacks write selectedIndex and selectedDate.
 * submitAssignment reads those two fields, sends one request at a time and calls itself again
 * after each success, so a step starts only once the previous one was saved. Results go back to
 * the target fragment through finishWithResult, so the caller must have set a target fragment and
 * request code.
 */
package com.BraroTra.ZWCAD.PDF;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Utilities.DialogUtils;
import com.BraroTra.ZWCAD.Utilities.LocaleManager;
import com.BraroTra.ZWCAD.Utilities.ServerError;
import com.BraroTra.ZWCAD.PDF.DataProcess.ZWProjectMember;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ApiClient;
import com.BraroTra.ZWCAD.Utilities.ApiClient.JsonResponseCallback;
import com.BraroTra.ZWCAD.Utilities.TextUtils;
import com.a.a.d.d;
import com.a.a.d.e;
import com.a.a.d.f;
import com.a.a.d.g;
import com.a.a.f.b;
import com.a.a.f.c;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class ZWIssueAssignFragment extends Fragment {

	/**
	 * memberIds and members are filled in the same loop, so position i in one list is the same
	 * member as position i in the other; both follow the map's iteration order.
	 */
	private ArrayList<String> memberIds = null;
    private ArrayList<ZWProjectMember> members = null;
    
    private TextView assignMemberText;
    private TextView assignDateText;
    
    /**
     * finishTime holds the due moment loaded from the note, or null; selectedDate is a separate
     * Calendar the date picker changes, so submitAssignment can compare the two.
     */
    private Calendar finishTime;
    private Calendar selectedDate;
    /**
     * executorIndex is the member position the server already has and selectedIndex is the one
     * chosen on screen; -1 means no member for both.
     */
    private Integer executorIndex = -1;
    private Integer selectedIndex = -1;
    
    private ZWPDFNoteItem pdfNoteItem;
    private String fileCode;
    
	private View progressView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        memberIds = new ArrayList<String>();
        members = new ArrayList<ZWProjectMember>();
        
        // The arguments must hold a serialized member map under ProjectMembers, the note under
        // PDFItem and a fileCode string; they are read without null checks.
        HashMap<String, ZWProjectMember> projectMembers = (HashMap<String, ZWProjectMember>)this.getArguments().getSerializable("ProjectMembers");
        
        for (String memberId : projectMembers.keySet()) {
            memberIds.add(memberId);
            members.add(projectMembers.get(memberId));
        }
        
        fileCode = getArguments().getString("fileCode");
        
        pdfNoteItem = (ZWPDFNoteItem)this.getArguments().getSerializable("PDFItem");
        
        String executorID = pdfNoteItem.getExecutorID();
	    if(executorID == ""){
	    	executorIndex = -1;
	    }else{
	    	// indexOf yields -1 when the stored executor is not among the members, which the
	    	// screen then treats as no selection.
	    	executorIndex = memberIds.indexOf(executorID);
	    }
        
	    selectedIndex = executorIndex;
	    
	    String dueDateString = pdfNoteItem.formatFinishTime();
        if(dueDateString == ""){
        	finishTime = null;
        } else {
        	// The day string is padded to the last second of the day and parsed in the default
        	// zone, so the due moment is the end of that local day; a parse failure leaves the
        	// note with no due date.
        	dueDateString = dueDateString + " 23:59:59";
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
            	finishTime = Calendar.getInstance();
            	finishTime.setTimeZone(TimeZone.getDefault());
            	finishTime.setTimeInMillis(formatter.parse(dueDateString).getTime());
            } catch (ParseException e) {
            	finishTime = null;
            }
        }
        
        if(finishTime != null){
        	// A copy rather than the same Calendar, so date picks do not change finishTime before
        	// submitAssignment compares the two days.
        	selectedDate = Calendar.getInstance();
        	selectedDate.setTimeZone(TimeZone.getDefault());
        	selectedDate.setTime(finishTime.getTime());
        } else {
            this.finishTime = null;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.issueassignmentview, container, false);
    	progressView = view.findViewById(R.id.progressView);
        
    	View backView = view.findViewById(R.id.common_actionbar_leftbtn);
        backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back pops this fragment and reports a cancelled result with no data.
				getActivity().getFragmentManager().popBackStack();
				finishWithResult(false);
			}
		});
        
        View doneView = view.findViewById(R.id.common_actionbar_rightbtn);
        doneView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitAssignment();
			}
		});
        
        assignMemberText = (TextView) view.findViewById(R.id.assignMemberText);
        assignDateText = (TextView) view.findViewById(R.id.assingDateText);
        
        View assignMemberBtn = view.findViewById(R.id.assignMember);
        assignMemberBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Position 0 of the options is the placeholder text, so each member sits one place
				// further down: the callback stores option1 - 1, which turns the placeholder into
				// -1, and selectedIndex + 1 is handed to the builder in the shifted form.
				ArrayList<String> options = new ArrayList<String>();
		    	options.add(getString(R.string.SelectMember));
		    	for (ZWProjectMember member : members) {
					options.add(member.getName());
				}
		    	com.a.a.b.a_2 builder = new com.a.a.b.a_2(getActivity(), new e() {
	                       @Override
	                       public void a(int option1, int option2, int option3, View optionView) {
	                              selectedIndex = (option1 - 1);
	                       }
		    	}).a(getString(R.string.SelectMember)).l(selectedIndex + 1).a("", "", "");
		    	builder.a(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {				
						// This listener shows the member already stored in selectedIndex, while
						// the next one shows position option1 - 1 without storing it.
						showMemberName(selectedIndex);
					}
				});
		    	builder.a(new d() {
                    @Override
                    public void a(int option1, int option2, int option3) {
                    	showMemberName((option1 - 1));
                    }
                });
		    	
		    	DialogUtils.configureOptionsPicker(getActivity(), builder);
		    	
                b picker = builder.a();
                picker.a(options);
                DialogUtils.showOptionsPicker(picker);
			}
		});
        
        View assignDateBtn = view.findViewById(R.id.assingDate);
        assignDateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// currentDate is the moment the button is pressed, in the default zone, and is
				// handed to the builder together with selectedDate.
				Calendar currentDate = Calendar.getInstance();
                currentDate.setTimeZone(TimeZone.getDefault());
                currentDate.setTime(new Date());
				
                
				com.a.a.b.b builder = new com.a.a.b.b(getActivity(), new g() {
					
					@Override
					public void a(Date date, View dateView) {
						// The first pick creates selectedDate when the note had no due day; later
						// picks reuse it.
						if (selectedDate == null) {
							selectedDate = Calendar.getInstance();
	                        selectedDate.setTimeZone(TimeZone.getDefault());
						}
						selectedDate.setTime(date);
						showDate(date);
					}
				}).a(getString(R.string.SelectDate)).b(false).a(selectedDate).a(currentDate, null);
				builder.a(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDate(selectedDate != null ? selectedDate.getTime() : null);
					}
				});
				builder.a(new f() {
					
					@Override
					public void a(Date date) {
						// Only shows the date; selectedDate is changed solely by the callback
						// given to the constructor.
						showDate(date);
					}
				});
				
				DialogUtils.configureTimePicker(getActivity(), builder);

                c picker = builder.a();
                picker.a(getResources().getString(R.string.OK));
                picker.b(getResources().getString(R.string.Cancel));
                DialogUtils.showTimePicker(picker);
			}
		});
        

        // Fill both labels from the values onCreate loaded.
        showMemberName(selectedIndex);
        showDate(selectedDate != null ? selectedDate.getTime() : null);
        
        return view;
    }
    
    private void showMemberName(int index) {
    	// index must be -1 or a valid position in members.
    	if (index != -1) {
    		assignMemberText.setText(members.get(index).getName());
    	} else {
    		assignMemberText.setText(R.string.SelectMember);
    	}
    }
    
    private void showDate(Date time) {
    	if (time != null) {
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    		String timeString = sdf.format(time);
    		assignDateText.setText(timeString);
    	} else {
    		assignDateText.setText(R.string.SelectDate);
    	}
    }
    
    private void submitAssignment() {
    	
    	// With no member and no date chosen there is nothing to send, so the screen closes as
    	// cancelled.
    	if (selectedDate == null && selectedIndex < 0) {
    		getActivity().getFragmentManager().popBackStack();
    		finishWithResult(false);
    		return;
    	}
    	
    	showProgress();
    	// Step one: the note state must be 1 before anything else is sent; once the server accepts
    	// it, the local note is updated and the method runs again, now passing this check.
    	if (pdfNoteItem.getNoteState() != 1) {
    		postNoteParam("NoteState", String.valueOf(1), new JsonResponseCallback() {
				
				@Override
				public void onResponse(JSONObject json, ServerError e) {
					if(e != null){
						onAssignResult(false, e);
					}else {
						pdfNoteItem.updateNoteState(1);
						submitAssignment();
					}
				}
			});
    		
    		return;
    	}
    	
    	// Step two: only a chosen member that differs from the saved one is sent, first through
    	// assignMember and then as the note's executorID; setting executorIndex to selectedIndex
    	// on success makes the next call skip this step.
    	if (selectedIndex >= 0 && (selectedIndex != executorIndex)) {
    		final String executorId = memberIds.get(selectedIndex);
    		RequestParams param = new RequestParams();
    		param.put("assignMemeberId", TextUtils.encode(executorId));
    		
    		ApiClient.getInstance().assignMember(
    				param,
    				new JsonResponseCallback() {
						
						@Override
						public void onResponse(JSONObject json, ServerError e) {
							if (e != null) {
								onAssignResult(false, e);
							} else {
								postNoteParam("executorID", executorId, new JsonResponseCallback() {
									
									@Override
									public void onResponse(JSONObject json, ServerError e) {
										if (e != null) {
											onAssignResult(false, e);
										} else {
											pdfNoteItem.setExecutor(executorId);
			    							executorIndex = selectedIndex;
			    							submitAssignment();
										}
									}
								});
							}
						}
					});
    		return;
    	}
    	
    	// Step three: with the member handled and no date chosen, the assignment is complete.
    	if (selectedDate == null) {
    		getActivity().getFragmentManager().popBackStack();
    		onAssignResult(true, null);
    		return;
    	}
    	
    	// Days are compared as yyyy-MM-dd text so the time of day cannot force an update; choosing
    	// the same day as before ends in success without a request.
    	SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    	String selectedDateString = dateFormatter.format(selectedDate.getTime());
    	String originalDateString = finishTime != null ? dateFormatter.format(finishTime.getTime()) : "";
    	
    	if (selectedDateString.equalsIgnoreCase(originalDateString)) {
    		getActivity().getFragmentManager().popBackStack();
    		onAssignResult(true, null);
    		return;
    	}

    	// The new day is sent as the end of that local day in whole seconds, so a moment of
    	// 1234567890123 ms is posted as 1234567890.
    	selectedDateString = selectedDateString + " 23:59:59";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        
        try {
        	final Date finishDate = formatter.parse(selectedDateString);

        	postNoteParam("finishTimeStamp", String.valueOf(finishDate.getTime() / 1000), new JsonResponseCallback() {
				
				@Override
				public void onResponse(JSONObject json, ServerError e) {
					if (e != null) {
						onAssignResult(false, e);
						return;
					}
					
					// The local note takes the new due moment before finishWithResult hands it
					// back.
					pdfNoteItem.setFinishTime(finishDate);
					getActivity().getFragmentManager().popBackStack();

		    		onAssignResult(true, null);
				}
			});
        } catch (ParseException e) {
        	// A parse failure reports failure with no server error.
        	onAssignResult(false, null);
        	return;
        }
    }
    
    /**
     * Every note update uses two parameter sets: the parameter name goes in the first, and the
     * encoded issue uuid, the value and the file code go in the second, where the value is always
     * under the key noteState.
     */
    private void postNoteParam(String param, String value, JsonResponseCallback handler) {
    	RequestParams params0 = new RequestParams();
		params0.put("paramName", param);
		
		RequestParams params1 = new RequestParams();
		params1.put("uuid", TextUtils.encode(pdfNoteItem.getIssueUUID()));
		params1.put("noteState", value);
		params1.put("fileCode", fileCode);
		
		ApiClient.getInstance().updateNoteParam(params0, params1, handler);
    }
    
    private void showProgress() {
    	progressView.setVisibility(View.VISIBLE);
	}
    
    /**
     * Failure only hides progress and shows the error, leaving the screen open so Done can be
     * tried again; success also reports the result to the target fragment.
     */
    private void onAssignResult(boolean success, ServerError e) {
    	progressView.setVisibility(View.GONE);

    	if (success) {
    		LocaleManager.showMessage(R.string.AssignSuccessful);
    		finishWithResult(true);
    	} else {
    		LocaleManager.showError(e, R.string.AssignFailed);
    	}
    }
    
    /**
     * On success the updated note is returned under PDFItem with RESULT_OK, otherwise
     * RESULT_CANCELED with no data; both call the target fragment directly, so one must be set.
     */
    public void finishWithResult(boolean ok){
        if(ok){
            Intent data = new Intent();
            data.putExtra("PDFItem", this.pdfNoteItem);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        } else {
        	getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }
    
}
