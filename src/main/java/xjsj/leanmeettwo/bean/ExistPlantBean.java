/*
 * Holds one plant placed in the world: its model, texture, position, source PlantBean and grow
 * hours, plus public scale fields driven by two animation methods. showPlantPlantAnimate grows
 * scaleFactor from 0.1 to 1 and showPlantHarvestAnimate shrinks it from 1 to 0.1, each on a new
 * java.util.Timer, with scaling true while a run is in progress.
 */
package xjsj.leanmeettwo.bean;

import java.util.Timer;
import java.util.TimerTask;

import xjsj.leanmeettwo.obj.Obj;

/**
 * 种在地面上的已固化的植物bean
 */
public class ExistPlantBean{
    private Obj _obj;//植物模型
    private int _texture;//植物贴图
    private int _position;//植物模型在世界的位置
    private PlantBean _pb;//指向植物
    private double _growHours;//植物固化所需实际时间
    public boolean scaling = false;//记录是否在显示Animate
    public float scaleFactor = 1f;
    public int modelIndex = 0;//创建时用哪个序号的模型

    /**
     * Leaves growHours at 0; the five-argument form sets it.
     */
    public ExistPlantBean(Obj obj,int texture,int pos,PlantBean pb){
        _obj = obj;
        _texture = texture;
        _position = pos;
        _pb = pb;
        _growHours = 0;
    }
    public ExistPlantBean(Obj obj, int texture, int pos, PlantBean pb, double growHours){
        _obj = obj;
        _texture = texture;
        _position = pos;
        _pb = pb;
        _growHours = growHours;
    }
    /**
     * 显示从无到有的动画 放大一定倍数
     */
    public void showPlantPlantAnimate(){
        scaling = true;
        scaleFactor = 0.1f;
        // Each call makes its own Timer, so the ticks run on that timer's thread and write the
        // public fields from there.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                scaleFactor += 0.015f;
                // Adding 0.015 every 30 ms from 0.1 passes 1 after about 60 ticks, roughly 1.8 s;
                // the value is then clamped to exactly 1 and both task and timer are cancelled so
                // the thread ends.
                if(scaleFactor > 1){
                    this.cancel();
                    timer.cancel();
                    scaling = false;
                    scaleFactor = 1;
                }
            }
        },30,30);
    }
    /**
     * 显示从有到无的动画 缩小一定倍数
     * @return 播放时间
     */
    public int showPlantHarvestAnimate(){
        scaling = true;
        scaleFactor = 1f;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                scaleFactor -= 0.015f;
                if(scaleFactor < 0.1f){
                    this.cancel();
                    timer.cancel();
                    scaling = false;
                    scaleFactor = 0.1f;
                }
            }
        },30,30);
        // Matches the shrink: 1 down past 0.1 in 0.015 steps is about 60 ticks of 30 ms, so 1800
        // ms.
        return 1800;
    }
    public int getPosition(){
        return _position;
    }

    public void setPosition(int position){
        _position = position;
    }
    public void setObj(Obj obj){
        _obj = obj;
    }
    public Obj getObj(){
        return _obj;
    }
    public void setTexture(int texture){
        _texture = texture;
    }
    public int getTexture(){
        return _texture;
    }
    public PlantBean get_pb() {
        return _pb;
    }

    public double getGrowHours() {
        return _growHours;
    }

    public void setGrowHours(double growHours) {
        this._growHours = growHours;
    }
}
