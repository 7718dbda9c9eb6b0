// Stand-in for ISmoothTarget (obfuscated name a) of PercentSmoothHandler
// (cn.dreamtobe.percentsmoothhandler): a view whose percent can be moved step by step. Written from
// the app's calls.
package cn.dreamtobe.percentsmoothhandler;

public interface a {

    float getPercent();

    void setPercent(float percent);
}
