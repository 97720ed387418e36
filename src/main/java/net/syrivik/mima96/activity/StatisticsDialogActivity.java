/*
 * A dialog-style activity for picking a year and a month on two wheels and returning the pick as a
 * label such as "2019年03月". populateItems builds three lists: years from 2018 through the current
 * year, all twelve months, and the months up to the current one. It must run before setupWheels,
 * which loads those lists into the wheels. The current year shows only the partial month list, and
 * both wheels preselect the labels passed as the year and month extras. Each change recombines the
 * two labels into selectedValue and shows it in resultView. Confirm returns the value, reset
 * restores the initial extras, and Countly is notified in onStart and onStop.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.ui.WheelView;

import org.apache.commons.lang.StringUtils;

import app.common.ResultInfo;
import app.common.DateUtils;

public class StatisticsDialogActivity extends Activity
{

    private Context context;
    private TextView cancelButton, titleView, sureButton, resetButton, resultView;
    private WheelView yearWheel, monthWheel;
    /**
     * initialYear and initialMonth must be non-null, since equals is called on them. They only
     * match when they use the same label format as the lists, for example "2019年" and "03月".
     */
    private String initialYear, initialMonth, selectedValue, selectedDate;
    private List<ResultInfo> allMonths = new ArrayList<>(), partialMonths = new ArrayList<>(), yearItems = new ArrayList<>();
    private int selectionCount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics_dialog);
        Window dialogWindow = getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        context = this;
        initialYear = this.getIntent().getStringExtra("year");
        initialMonth = this.getIntent().getStringExtra("month");
        yearWheel = (WheelView) findViewById(R.id.year_wh);
        monthWheel = (WheelView) findViewById(R.id.month_wh);
        cancelButton = (TextView) findViewById(R.id.cancel);
        titleView = (TextView) findViewById(R.id.title);
        sureButton = (TextView) findViewById(R.id.sure);
        resetButton = (TextView) findViewById(R.id.reset);
        resultView = (TextView) findViewById(R.id.result);
        populateItems();
        setupWheels();
        bindClickListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    private void bindClickListeners()
    {
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StatisticsDialogActivity.this.finish();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectedValue = yearWheel.getSeletedItem().message + monthWheel.getSeletedItem().message;
                Intent intent = new Intent();
                intent.putExtra("result", selectedValue);
                // Result code 0 is used, so the caller must read the "result" extra rather than
                // test for RESULT_OK, which is -1.
                StatisticsDialogActivity.this.setResult(0, intent);
                StatisticsDialogActivity.this.finish();
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // When both wheels already show the initial labels, nothing changes. Otherwise the
                // year is reselected first, because the month list depends on it.
                if (initialYear.equals(yearWheel.getSeletedItem().message) && initialMonth.equals(monthWheel.getSeletedItem().message))
                {
                    return;
                } else
                {
                    for (int i = 0; i < yearItems.size(); i++)
                    {
                        if (initialYear.equals(yearItems.get(i).message))
                        {
                            yearWheel.setSeletion(i);
                        }
                    }
                    // The last year index is the current year, which only offers months up to the
                    // current month. The month wheel defaults to the last of those unless
                    // initialMonth matches an earlier label.
                    if (yearWheel.getSeletedIndex() == yearItems.size() - 1)
                    {
                        monthWheel.setItems(partialMonths);
                        monthWheel.setSeletion(partialMonths.size() - 1);
                        for (int i = 0; i < partialMonths.size(); i++)
                        {
                            if (initialMonth.equals(partialMonths.get(i).message))
                            {
                                monthWheel.setSeletion(i);
                            }
                        }
                    } else
                    {
                        // Other years show all twelve months and default to January when
                        // initialMonth is not found.
                        monthWheel.setItems(allMonths);
                        monthWheel.setSeletion(0);
                        for (int i = 0; i < allMonths.size(); i++)
                        {
                            if (initialMonth.equals(allMonths.get(i).message))
                            {
                                monthWheel.setSeletion(i);
                            }
                        }
                    }
                    selectedValue = yearWheel.getSeletedItem().message + monthWheel.getSeletedItem().message;
                    resultView.setText(selectedValue);
                }
            }
        });
    }

    private void populateItems()
    {
        String dateFormat = "yyyy";
        // number of years since 2018, inclusive; two when the year cannot be read
        int yearIndex = 2;
        Calendar calendar = Calendar.getInstance();
        String data = DateUtils.formatWithPattern(calendar.getTime(), dateFormat);
        Log.i("yyyy=", data + "");
        if (StringUtils.isNotBlank(data))
        {
            try
            {
                // In 2024, for example, 2024 - 2018 + 1 = 7 years are listed, from 2018年 to 2024年.
                // A year before 2018 gives a count of 0 or less, and the loop then adds no years.
                yearIndex = Integer.parseInt(data) - 2018 + 1;
            } catch (Exception e)
            {

            }

        }
        for (int i = 0; i < yearIndex; i++)
        {
            ResultInfo info = new ResultInfo();
            info.code = i;
            info.message = (2018 + i) + "年";
            info.count = 0;
            yearItems.add(info);
        }
        for (int i = 0; i < 12; i++)
        {
            ResultInfo info = new ResultInfo();
            info.code = i;
            // Months 1 to 9 are zero-padded, giving 01月 to 09月 followed by 10月 to 12月. The code
            // field holds the 0-based index.
            if (i < 9)
            {
                info.message = "0" + (i + 1) + "月";
            } else
            {
                info.message = (i + 1) + "月";
            }
            info.count = 1;
            allMonths.add(info);
        }
        dateFormat = "MM";
        // Defaults to 12 when the month can't be read, making the partial list equal to the full
        // one. In May, for example, "05" parses to 5, giving 01月 to 05月.
        int currentMonth = 12;
        String dataMonth = DateUtils.formatWithPattern(calendar.getTime(), dateFormat);
        if (StringUtils.isNotBlank(dataMonth))
        {
            try
            {
                currentMonth = Integer.parseInt(dataMonth);
            } catch (Exception e)
            {

            }
        }
        for (int i = 0; i < currentMonth; i++)
        {
            ResultInfo info = new ResultInfo();
            info.code = i;
            if (i < 9)
            {
                info.message = "0" + (i + 1) + "月";
            } else
            {
                info.message = (i + 1) + "月";
            }
            info.count = 1;
            partialMonths.add(info);
        }
    }

    private void setupWheels()
    {
        yearWheel.setOffset(1);
        yearWheel.setItems(yearItems);
        // The wheel first selects the last (current) year, then moves to the entry whose label
        // equals initialYear, if one exists.
        yearWheel.setSeletion(yearItems.size() - 1);
        for (int i = 0; i < yearItems.size(); i++)
        {
            if (initialYear.equals(yearItems.get(i).message))
            {
                yearWheel.setSeletion(i);
            }
        }
        yearWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener()
        {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item)
            {
                Log.i("select=", selectedIndex + "");
                // When the reported index equals yearItems.size(), the partial list is shown with
                // its last month selected. Any other index loads all twelve months at January, so
                // the previous month choice is dropped on each year change.
                if (selectedIndex == yearItems.size())
                {
                    monthWheel.setOffset(1);
                    monthWheel.setItems(partialMonths);
                    monthWheel.setSeletion(partialMonths.size() - 1);
                } else
                {
                    monthWheel.setOffset(1);
                    monthWheel.setItems(allMonths);
                    monthWheel.setSeletion(0);
                }
                // The year comes from the callback's item, and the month comes from whatever the
                // month wheel now shows after its list was just replaced.
                selectedValue = item.message + monthWheel.getSeletedItem().message;
                resultView.setText(selectedValue);
            }
        });
        monthWheel.setOffset(1);
        // The initial month list follows the same rule as reset. The current year gets the partial
        // list, defaulting to its last month, and other years get all months, defaulting to
        // January. In both cases a label equal to initialMonth takes precedence.
        if (yearWheel.getSeletedIndex() == yearItems.size() - 1)
        {
            monthWheel.setItems(partialMonths);
            monthWheel.setSeletion(partialMonths.size() - 1);
            for (int i = 0; i < partialMonths.size(); i++)
            {
                if (initialMonth.equals(partialMonths.get(i).message))
                {
                    monthWheel.setSeletion(i);
                }
            }
        } else
        {
            monthWheel.setItems(allMonths);
            monthWheel.setSeletion(0);
            for (int i = 0; i < allMonths.size(); i++)
            {
                if (initialMonth.equals(allMonths.get(i).message))
                {
                    monthWheel.setSeletion(i);
                }
            }
        }
        monthWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener()
        {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item)
            {
                // A month change keeps the currently selected year and only swaps the month label.
                selectedValue = yearWheel.getSeletedItem().message + item.message;
                resultView.setText(selectedValue);
            }
        });
        // The label is filled once here so that resultView shows the preselected pair before any
        // wheel is moved.
        selectedValue = yearWheel.getSeletedItem().message + monthWheel.getSeletedItem().message;
        resultView.setText(selectedValue);
    }

}
