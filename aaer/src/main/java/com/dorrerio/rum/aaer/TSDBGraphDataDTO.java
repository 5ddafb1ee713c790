/*
 * Holds the query settings that RCAPeakDurationTSDB fills and its request builder reads: test run,
 * time range, measure and subject lists, view frequency, context and derived formula, plus token,
 * favorite name and SID. The builder copies it through a Gson round trip, so its fields travel
 * through JSON.
 */
package com.dorrerio.rum.aaer;

import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.data.Cctx;

import java.util.ArrayList;

public class TSDBGraphDataDTO {

    private int testRun;
    private long startTime;
    private long endTime;
    /**
     * Paired by index with subjectList when the request is built; each subject needs a measure at
     * the same position.
     */
    private ArrayList<MeasureCtx> measureList = null;
    private ArrayList<SubjectContext> subjectList = null;
    /**
     * -1 means no choice, and the request builder then keeps its previous view frequency.
     */
    private int viewBy = -1; //Frequency for which data is required
      private Cctx cctx = null;
      private String token;
      /**
       * AVG unless replaced; setFilterDTO also sets AVG explicitly.
       */
      private String derivedFormula = "AVG";
      private String favoriteName;
      
      private String SID;
      

    

    public String getFavoriteName()
    {
      return favoriteName;
    }

    public void setFavoriteName(String favoriteName)
    {
      this.favoriteName = favoriteName;
    }

    
    public String getDerivedFormula()
    {
      return derivedFormula;
    }

    public void setDerivedFormula(String derivedFormula)
    {
      this.derivedFormula = derivedFormula;
    }

    public int getTestRun() {
        return testRun;
    }

    public void setTestRun(int testRun) {
        this.testRun = testRun;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public ArrayList<MeasureCtx> getMeasureList() {
        return measureList;
    }

    public void setMeasureList(ArrayList<MeasureCtx> measureList) {
        this.measureList = measureList;
    }

    public ArrayList<SubjectContext> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(ArrayList<SubjectContext> subjectList) {
        this.subjectList = subjectList;
    }

    public Cctx getCctx() {
      return cctx;
    }

    public void setCctx(Cctx cctx) {
      this.cctx = cctx;
    }

    public String getToken() {
      return token;
    }

    public void setToken(String token) {
      this.token = token;
    }

    public int getViewBy() {
      return viewBy;
    }

    public void setViewBy(int viewBy) {
      this.viewBy = viewBy;
    }

    public String getSID() {
      return SID;
    }

    public void setSID(String SID) {
      this.SID = SID;
    }

}
