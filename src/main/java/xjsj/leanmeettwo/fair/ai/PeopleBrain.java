/*
 * Drives one pedestrian along a street as a small state machine. The constructor starts it hidden.
 * initLocation or randomLocation then place it on one of two Z sides with a heading along X, and
 * inputEvent switches it between walking and chatting. think is called each frame to advance it.
 * While walking, it moves along X, turns toward its heading in 5-degree steps and publishes its
 * position to the shared FairData. If it meets a chatting person close ahead, it plans a two-point
 * detour and switches to routing. Routing moves it diagonally through those points, then walking
 * resumes. Leaving either street end sets the hidden state, and each think call returns a
 * ThinkResult snapshot of the pose.
 */
package xjsj.leanmeettwo.fair.ai;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import xjsj.leanmeettwo.fair.FairData;
import xjsj.leanmeettwo.ms3d.mathutil.Vector3f;

public class PeopleBrain {
    public int id;

    /**
     * Status codes read by think; only WALK and ROUTING move the person, the other states just
     * report the current pose.
     */
    public static final int STATUS_HIDE = 1;//隐藏状态，站立不动
    public static final int STATUS_WALK = 2;
    public static final int STATUS_STAND = 3;
    public static final int STATUS_TURN = 4;
    public static final int STATUS_CHAT = 5;
    public static final int STATUS_ROUTING = 6;

    /**
     * Event codes for inputEvent; only EVENT_CHAT and EVENT_WALK are acted on there.
     */
    public static final int EVENT_HIDE = 1000;
    public static final int EVENT_WALK = 1001;
    public static final int EVENT_CHAT = 1002;
    public static final int EVENT_HIT = 1003;
    public static final int EVENT_STAND = 1004;

    //边界信息
    float streetWidth = 720; //表示街道的宽度
    float streetLength = 1280; //表示街道的长度
    float walkStreetWidth = 205;
    /**
     * Half of this length, 690, is the X boundary: walking or routing past +690, or to -690 or
     * below, hides the person, and initLocation starts people exactly at ±690.
     */
    float walkStreetLength = 1380;

    /**
     * Z bounds of the two sides: with bodyWidth 40, the negative side spans -80 to -20 and the
     * positive side 20 to 90, leaving a 40-wide gap around Z = 0.
     */
    float leftLimit = -80;
    float rightLimit = 90;

    float bodyWidth = 40;


    //状态
    public int status = STATUS_STAND;

    //目标点
    List<Vector3f> targetLocationList = new ArrayList<>();
    /**
     * While routing, the next target is at index finishTargetIndex + 1, so -1 means no detour
     * point has been reached yet.
     */
    int finishTargetIndex = -1; //标示目标已经走到的地方，标示目标节点的坐标在数组中的位置

    public float transX;
    public float transY;
    public float transZ;
    float rotateX;
    float rotateY;
    float rotateZ;
    float targetRotateY = 0;
    float rotateYRate = 0;

    /**
     * A step moves deltaTime / 20 times the rate, so a deltaTime of 20 at rate 0.3 moves 0.3
     * units; the sign of walkRateX is the heading along X.
     */
    float walkRateX = 0.3f;
    float walkRateZ = 0.0f;

    private float standTime;
    private float walkTotalTime; //动画一个周期的总时

    /**
     * Position within the walk animation cycle, advanced by deltaTime / 1000 and wrapped to stay
     * within walkTotalTime.
     */
    private float animTime; //一个动画周期执行时间

    FairData fairData;

    static Random random = new Random();
    public PeopleBrain(float walkTotalTime, float standTime, FairData fairData) {
        this.fairData = fairData;
        this.walkTotalTime = walkTotalTime;
        this.standTime = standTime;
        this.invisibleLocation();
        // Starting at a random fraction of walkTotalTime puts each instance at a different point
        // of its animation cycle.
        this.animTime = walkTotalTime * random.nextFloat();
        // Starts hidden at the origin; it only moves after a location method and EVENT_WALK.
        this.status = STATUS_HIDE;
    }

    public void invisibleLocation() {
        transX = 0;
        transY = 0;
        transZ = 0;
    }

    //初始化位置，随机有两种中状态，一个是沿街道左边，另一个是沿街道右边
    public void initLocation() {
        // The branch heading -X starts at the +690 end on the negative side (-20 - 60r, so -80 to
        // -20); the other starts at -690 on the positive side (20 + 70r, so 20 to 90).
        if (random.nextFloat() > 0.5) {
            this.walkRateX = -0.3f;
            this.transX = walkStreetLength / 2.0f;
            this.transZ = -bodyWidth / 2.0f - (-bodyWidth / 2.0f - leftLimit) * random.nextFloat();
        } else {
            this.walkRateX = 0.3f;
            this.transX = -walkStreetLength / 2.0f;
            this.transZ = bodyWidth / 2.0f + (rightLimit - bodyWidth / 2.0f) * random.nextFloat();
        }

        // Facing 180 for a -X heading and 0 for +X means walking starts with no turning.
        if (this.walkRateX < 0) {
            this.rotateY = 180;
        } else {
            this.rotateY = 0;
        }
    }

    //初始化位置，有两种中状态，一种处于街道的左边，而且左右位置也随机，不过前后的话限定在一定区域，避免重合
    //另一种处于右边
    public void randomLocation() {
        List<Vector3f> personLocationList = fairData.getPersonLocationList();
        // transX is drawn uniformly from -690 up to 690.
        this.transX = (float) (walkStreetLength * (random.nextFloat() - 0.5));

        if (random.nextFloat() > 0.5) {
            this.walkRateX = 0.3f;
            this.transZ = bodyWidth / 2.0f + (rightLimit - bodyWidth / 2.0f) * random.nextFloat();
        } else {
            this.walkRateX = -0.3f;
            this.transZ = -bodyWidth / 2.0f - (-bodyWidth / 2.0f - leftLimit) * random.nextFloat();
        }
        // If any stored position on the same Z side lies within 80 (two body widths) in X,
        // placement is redrawn by a recursive call; a position with Z exactly 0 matches neither
        // side.
        for (Vector3f vector3f : personLocationList) {
            if (vector3f != null) {
                if (this.transZ > 0 && vector3f.getZ() > 0 || this.transZ < 0 && vector3f.getZ() < 0) { //当两者的Z值在准备设定的z值处于同一状态
                    if (Math.abs(transX - vector3f.getX()) < bodyWidth * 2) { //当两者的X值相近时候
                        randomLocation();
                    }
                }
            }
        }

        // Publishes the chosen position under id so that later placements can avoid it.
        fairData.setLocation(id, new Vector3f(this.transX, this.transY, this.transZ));

        if (this.walkRateX < 0) {
            this.rotateY = 180;
        } else {
            this.rotateY = 0;
        }
    }

    /**
     * Any other event leaves the status unchanged.
     */
    public void inputEvent(int event) {
        if (event == EVENT_CHAT) {
            this.status = STATUS_CHAT;
        } else if (event == EVENT_WALK) {
            this.status = STATUS_WALK;

        }
    }

    public ThinkResult think(float deltaTime) {
        // A gap over 1000 is replaced by 50, so one call moves at most as far as a step of 50
        // would.
        if (deltaTime > 1000) {
            deltaTime = 50;
        }

        if (this.status == STATUS_WALK) { //如果处于walk状态
            this.animTime += deltaTime / 1000;
            if (this.animTime > walkTotalTime) {
                this.animTime = this.animTime - walkTotalTime;
            }
            //改变位置
            float transXChange = deltaTime / 20 * this.walkRateX;
            this.transX += transXChange;

            //检测边界
            if ((this.transX > walkStreetLength / 2.0f) || (this.transX <= -walkStreetLength / 2.0f)) {
                this.status = STATUS_HIDE;
                return new ThinkResult(status, animTime, transX, transY, transZ, rotateX, rotateY, rotateZ);
            }
            //检测是否要调整朝向
            if (this.walkRateX < 0) {
                if (this.rotateY != 180) {
                    this.rotateY = this.rotateY < 180 ? this.rotateY + 5 : this.rotateY - 5;
                }
            } else {
                if (this.rotateY != 0) {
                    this.rotateY = this.rotateY < 0 ? this.rotateY + 5 : this.rotateY - 5;
                }
            }

            //检测是否和周围的人有交互
            fairData.setLocation(id, new Vector3f(this.transX, this.transY, this.transZ));
            List<FairData.Person> list = fairData.personList;

            for (int i = 0; i < list.size(); ++i) {
                FairData.Person person = list.get(i);
                if (person.id != id) { //如果不是自己
                    Vector3f personLocation = new Vector3f(person.brain.transX, person.brain.transY, person.brain.transZ);
                    // A chatting person within 20 in Z and 50 in X triggers the detour check.
                    if (Math.abs(personLocation.getZ() - this.transZ) < 20) {
                        if (Math.abs(personLocation.getX() - this.transX) < 50) {
                            if (person.brain.status == STATUS_CHAT) { //且对方处于chat状态
                                targetLocationList.clear(); //上次绕行未走完（走出街道或被打断）时留下的目标点作废
                                if (this.walkRateX > 0) { //自己处于走向街道尽头的趋势
                                    // A chatter the walker has already passed along its heading is
                                    // ignored, and the scan stops at that person.
                                    if (this.transX > personLocation.getX()) {
                                        return new ThinkResult(status, animTime, transX, transY, transZ, rotateX, rotateY, rotateZ);
                                    } else {
                                        // Example: heading +X at (100, 30) beside a chatter at X
                                        // 130 gives targets (150, 80) then (200, 30), out 50
                                        // toward +Z and back, ending 100 further along.
                                        targetLocationList.add(new Vector3f(this.transX + 50,
                                                0,
                                                this.transZ + 50));
                                        targetLocationList.add(new Vector3f(this.transX + 100,
                                                0,
                                                this.transZ));
                                    }
                                } else {
                                    if (this.transX < personLocation.getX()) {
                                        return new ThinkResult(status, animTime, transX, transY, transZ, rotateX, rotateY, rotateZ);
                                    } else {
                                        // Heading -X, the detour also bends toward +Z, mirrored
                                        // along X.
                                        targetLocationList.add(new Vector3f(this.transX  - 50,
                                                0,
                                                this.transZ + 50));
                                        targetLocationList.add(new Vector3f(this.transX - 100,
                                                0,
                                                this.transZ));
                                    }
                                }
                                // Z speed equals X speed, so the first leg runs at 45 degrees
                                // toward +Z; this call reports standTime as the animation time.
                                this.walkRateZ = Math.abs(walkRateX);
                                this.status = STATUS_ROUTING;
                                this.finishTargetIndex = -1;
                                return new ThinkResult(status, standTime, transX, transY, transZ, rotateX, rotateY, rotateZ);
                            }
                        }
                    }
                }
            }
            return new ThinkResult(status, animTime, transX, transY, transZ, rotateX, rotateY, rotateZ);
        } else if (this.status == STATUS_ROUTING) { //当处于寻找路线状态的时候
            this.animTime += deltaTime / 1000;
            if (this.animTime > walkTotalTime) {
                this.animTime = this.animTime - walkTotalTime;
            }
            //改变位置
            transX += deltaTime / 20 * this.walkRateX;
            transZ += deltaTime / 20 * this.walkRateZ;
            //检测边界
            if ((this.transX > walkStreetLength / 2.0f) || (this.transX <= -walkStreetLength / 2.0f)) {
                this.status = STATUS_HIDE;
                return new ThinkResult(status, animTime, transX, transY, transZ, rotateX, rotateY, rotateZ);
            }

            //改变朝向
            if (this.walkRateX < 0) {
                if (this.walkRateZ < 0) {
                    targetRotateY = 135;
                } else {
                    targetRotateY = 225;
                }
            } else {
                if (this.walkRateZ < 0) {
                    targetRotateY = 45;
                } else {
                    targetRotateY = -45;
                }
            }

            if (this.rotateY != targetRotateY) {
                this.rotateY = this.rotateY < this.targetRotateY ? this.rotateY + 5 : this.rotateY - 5;
            }

            //更新位置
            fairData.setLocation(id, new Vector3f(this.transX, this.transY, this.transZ));

            // Straight-line XZ distance to the next unreached target; within 2 it counts as
            // reached, and the Z speed flips toward the next point.
            double length = Math.sqrt(Math.pow(transX - targetLocationList.get(finishTargetIndex + 1).getX(), 2)
                    + Math.pow(transZ - targetLocationList.get(finishTargetIndex + 1).getZ(), 2)) ;
            if (length < 2) { //接近目标点
                finishTargetIndex++;
                walkRateZ = -walkRateZ; //反向
                // After the last point the list is cleared and walking resumes along X only.
                if (finishTargetIndex == targetLocationList.size() - 1) { //到达终点
                    Log.d("length_is", "finishTargetIndex is " + finishTargetIndex);
                    walkRateZ = 0;
                    this.status = STATUS_WALK;
                    this.finishTargetIndex = -1;
                    targetLocationList.clear();
                }
            }
            Log.d("length_is", "" + length);
            Log.d("rotateY_is", "" + rotateY);

            return new ThinkResult(status, animTime, transX, transY, transZ, rotateX, rotateY, rotateZ);
        } else if (this.status == STATUS_STAND) {
            // Standing and chatting keep the pose and report standTime as the animation time.
            this.status = STATUS_STAND;
            return new ThinkResult(status, standTime, transX, transY, transZ, rotateX, rotateY, rotateZ);
        } else if (status == STATUS_CHAT) {
            this.status = STATUS_CHAT;
            return new ThinkResult(status, standTime, transX, transY, transZ, rotateX, rotateY, rotateZ);
        }
        // Hidden and turning states fall through here unchanged.
        return new ThinkResult(status, standTime, transX, transY, transZ, rotateX, rotateY, rotateZ);
    }

    /**
     * Snapshot of pose, animation time and status from one think call; as an inner class, each
     * instance also holds its PeopleBrain.
     */
    public class ThinkResult {
        public float transX, transY, transZ, rotateX, rotateY, rotateZ; //目标位置和目标旋转角度
        public float animTime;  //应有的动画时间
        public int status;      //应返回的状态

        ThinkResult(int status, float animTime, float transX, float transY, float transZ, float rotateX, float rotateY, float rotateZ) {
            this.transX = transX;
            this.transY = transY;
            this.transZ = transZ;
            this.rotateX = rotateX;
            this.rotateY = rotateY;
            this.rotateZ = rotateZ;
            this.animTime = animTime;
            this.status = status;
        }
    }
}
