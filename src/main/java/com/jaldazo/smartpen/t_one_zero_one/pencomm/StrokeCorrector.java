/*
 * Filters a live stream of down, move and up dots, removing isolated far-off samples and short
 * bogus strokes. Each input joins cache_points, a window of at most three unsent dots of the
 * current stroke, and cache_strokes, recent strokes kept to measure average sample spacing. When
 * the window is full and holds no outlier, its oldest dot is emitted, so output lags input by two
 * dots until a pen-up flushes the rest. Returned lists hold fresh copies, so later changes to
 * cached dots do not reach the caller.
 */
package com.jaldazo.smartpen.t_one_zero_one.pencomm;

import java.util.ArrayList;
import java.util.List;

public class StrokeCorrector {

    public static final String version = "StrokeCorrector v" + "0.6 2017/09/01 12:08";

    private static final Dot.DotType ActionDown = Dot.DotType.PEN_DOWN;
    private static final Dot.DotType ActionMove = Dot.DotType.PEN_MOVE;
    private static final Dot.DotType ActionUp   = Dot.DotType.PEN_UP;

    /**
     * At most this many strokes are kept for the spacing average; the window holds
     * cache_points_num dots.
     */
    private static final int reference_strokes_num = 3;
    private static final int cache_points_num = 3;
    /**
     * Turn threshold of 2π/9 radians, that is 40 degrees.
     */
    private static final double max_limit_angle = Math.PI / 9 * 2;
    private static final double times_dist = 10.0f;

    private int call_times = 0;
    private int in_points = 0;
    private int out_points = 0;

    /**
     * Mean distance between neighbouring dots in absolute units, starting at 5 and never set below
     * 5; the outlier limit is ten times it, so 50 at start.
     */
    private double avg_point_dist=5;
    private double max_limit_dist = avg_point_dist * times_dist;

    /**
     * Dots in both lists are the same objects, so a type change in the window is seen in the
     * stroke too.
     */
    private List<Dot> cache_points = new ArrayList<>();
    private List<List<Dot>> cache_strokes = new ArrayList<>();

    private static Dot cloneDot(Dot src) {
        return new Dot(src.Counter, src.SectionID, src.OwnerID,
                src.BookID, src.PageID, src.timelong,
                src.x, src.y, src.fx, src.fy, src.force,
                src.angle, src.type);
    }

    /**
     * Recomputes absolute coordinates because PenCommAgent fills x, fx, y and fy after using the
     * no-argument constructor, which leaves ab_x and ab_y at 0.
     */
    private Dot preProcess(Dot src) {
        in_points++;
        src.ab_x = Dot.toAbsolute(src.x, src.fx);
        src.ab_y = Dot.toAbsolute(src.y, src.fy);
        return src;
    }


    /**
     * Copies each dot through the constructor so the caller gets objects apart from the caches,
     * and counts the output.
     */
    private List<Dot> postProcess(List<Dot> list) {

        // copy the list
        List<Dot> clone = new ArrayList<>();
        for (Dot item : list) {
            clone.add(cloneDot(item));
        }

        out_points += list.size();

        call_times++;
        if (call_times % 100 == 0) {
        }

        return clone;
    }

    private static double dist_of_points(Dot lhs, Dot rhs) {
        double dx = lhs.ab_x - rhs.ab_x;
        double dy = lhs.ab_y - rhs.ab_y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Direction from rhs to lhs in radians, in -π..π until normalize_angle maps negatives into
     * 0..2π.
     */
    private static double angle_of_points(Dot lhs, Dot rhs) {
        double dx = lhs.ab_x - rhs.ab_x;
        double dy = lhs.ab_y - rhs.ab_y;
        return Math.atan2(dy, dx);
    }

    private static double normalize_angle(double angle) {
        return (angle < 0) ? (angle + 2 * Math.PI) : angle;
    }

    /**
     * Compares the plain difference of two angles, without folding across 2π.
     */
    private static boolean is_invalidate_angle(double lhs, double rhs, double threshold) {
        return (Math.abs(lhs - rhs) > threshold);
    }

    /**
     * Averages segment lengths over all strokes; one-dot strokes add nothing, and no segments at
     * all gives 0. Example: segments of 4, 6 and 8 give 6, so the limit becomes 60.
     */
    private static double average_sample_dist(List<List<Dot>> strokes) {
        double total_dist = 0;
        int total_line = 0;
        for (int i = 0; i < strokes.size(); ++i) {
            List<Dot> stroke = strokes.get(i);

            for (int j = 1; j < stroke.size(); ++j) {
                Dot prev_point = stroke.get(j - 1);
                Dot cur_point = stroke.get(j);
                double dist = dist_of_points(prev_point, cur_point);
                total_dist += dist;
                total_line++;
            }
        }
        return (total_line > 0) ? (total_dist / total_line) : 0.0f;
    }

    // detect fly point, return index of fly-point
    private int detect_fly_point(Dot point_0, Dot point_1, Dot point_2) {
        // Returns the first matching index, checked in order 0, 1, 2. Each rule needs a turn of
        // more than 40 degrees between the 1-to-0 and 2-to-1 directions, plus a point type and
        // distance pattern.
        double dist_01 = dist_of_points(point_0, point_1);
        double dist_02 = dist_of_points(point_0, point_2);
        double dist_12 = dist_of_points(point_1, point_2);
        double angle_01 = normalize_angle(angle_of_points(point_0, point_1));
        double angle_02 = normalize_angle(angle_of_points(point_0, point_2));
        double angle_12 = normalize_angle(angle_of_points(point_1, point_2));


        // With the starting limit of 50 these are 25, 200 and 400 units.
        double near_dist = max_limit_dist / 2;
        double longlong_dist = max_limit_dist * 4;
        double very_longlong_dist = longlong_dist * 2;


        // Index 0: a down dot far from both others while they lie close together.
        if (point_0.type == ActionDown && is_invalidate_angle(angle_01, angle_12, max_limit_angle) &&
                ((dist_01 > max_limit_dist && dist_12 < near_dist && dist_02 > max_limit_dist) || (dist_01 > longlong_dist && dist_12 < max_limit_dist && dist_02 > longlong_dist))) {
            return 0;
        }

        // Index 1: a move dot far from both ends while the ends are close, or point 0 very far
        // from both while 1 and 2 are near.
        if (point_1.type == ActionMove && is_invalidate_angle(angle_01, angle_12, max_limit_angle) &&
                ((dist_01 > max_limit_dist && dist_12 > max_limit_dist && dist_02 < near_dist) ||
                (dist_01 > longlong_dist && dist_12 > longlong_dist && dist_02 < max_limit_dist) ||
                (dist_01 > very_longlong_dist &&  dist_02 > very_longlong_dist && dist_12 <  near_dist))) {
            return 1;
        }

        // Index 2: an up dot far beyond the long limit from both others while they are within the
        // base limit.
        if (point_2.type == ActionUp && is_invalidate_angle(angle_01, angle_12, max_limit_angle) &&
                ((dist_01 < near_dist && dist_12 > longlong_dist && dist_02 > longlong_dist) ||
                (dist_01 < max_limit_dist && dist_12 > longlong_dist && dist_02 > longlong_dist))){
            return 2;
        }

        return -1;
    }


    // correct point, output whole points
    public List<Dot> correct_point(Dot point) {
        point = preProcess(point);
        List<Dot> result = new ArrayList<>();

        if (point.type == ActionDown) {

            // A down dot arriving while the window holds a stroke with no up dot closes it first.
            // A copy of its last dot is appended as PEN_UP, the whole window is returned, and the
            // new down dot starts a fresh stroke and window.
            if (cache_points.size() > 0) {
                // add action up point for uncorrect input
                Dot tail_dot = cache_points.get(cache_points.size() - 1);
                if (tail_dot.type != Dot.DotType.PEN_UP) {
                    // add action up point
                    Dot add_up_dot = cloneDot(tail_dot);
                    add_up_dot.type = Dot.DotType.PEN_UP;
                    cache_points.add(add_up_dot);
                    cache_strokes.get(cache_strokes.size() - 1).add(add_up_dot);

                    // process this stroke
                    result = postProcess(cache_points);
                    cache_points.clear();

                    // store this down point
                    if (cache_strokes.size() >= reference_strokes_num) {
                        cache_strokes.remove(0);
                    }
                    List<Dot> cache_stroke = new ArrayList<>();
                    cache_stroke.add(point);
                    cache_strokes.add(cache_stroke);
                    cache_points.add(point);
                    return postProcess(result);
                }
            }

            // On a normal down dot the spacing average and limit are refreshed from the three
            // stored strokes before the oldest is dropped, so each stroke is judged against its
            // predecessors.
            if (cache_strokes.size() >= reference_strokes_num) {
                // calc dist_limit
                avg_point_dist = Math.max(5, average_sample_dist(cache_strokes));
                max_limit_dist = avg_point_dist * times_dist;

                // remove first stroke
                cache_strokes.remove(0);
            }

            // add new stroke
            List<Dot> cache_stroke = new ArrayList<>();
            cache_stroke.add(point);
            cache_strokes.add(cache_stroke);
        } else {

            // for uncorrect input: first point may not be down
            if (cache_strokes.isEmpty()) {
                List<Dot> cache_stroke = new ArrayList<>();
                cache_stroke.add(point);
                // add to stroke
                cache_strokes.add(cache_stroke);
            } else {
                // add to stroke
                cache_strokes.get(cache_strokes.size() - 1).add(point);
            }

        }

        // add to cache
        cache_points.add(point);

        // check and correct points
        if (cache_points.size() == 1) {
            // if only one point and its action up, skip this stroke
            Dot head_point = cache_points.get(0);
            // An up dot that lands in an empty window is discarded and taken back off its stroke.
            if (head_point.type == ActionUp) {

                cache_points.clear();

                if (! cache_strokes.isEmpty()) {
                    // remove from stroke cache
                    List<Dot> last_stroke = cache_strokes.get(cache_strokes.size() - 1);
                    last_stroke.remove(last_stroke.size() - 1);
                }
                return postProcess(result);
            }
        }

        if (cache_points.size() == 2) {
            // if only two points and action up is too far away, skip this stroke
            Dot head_point = cache_points.get(0);
            Dot tail_point = cache_points.get(1);
            // A two-dot stroke whose up lies more than max_limit_dist from its down is dropped
            // whole, stroke list included.
            if (head_point.type == ActionDown && tail_point.type == ActionUp) {
                double dist = dist_of_points(head_point, tail_point);
                if (dist > max_limit_dist) {
                    cache_points.clear();

                    // remove from stroke cache
                    cache_strokes.remove(cache_strokes.size() - 1);
                    return postProcess(result);
                }

            }
        }

        // on flight correct points
        if (cache_points.size() == cache_points_num) {
            Dot head_point = cache_points.get(0);
            Dot mid_point = cache_points.get(1);
            Dot tail_point = cache_points.get(2);
            // Example: down, move, move with no outlier emits the down and keeps the two moves;
            // the next dot refills the window.
            int idx = detect_fly_point(head_point, mid_point, tail_point);


            // if bad stroke is from down to up, remove whole stroke
            if (idx != -1 && head_point.type == ActionDown &&
                    mid_point.type == ActionMove &&
                    tail_point.type == ActionUp) {
                // Reached when an outlier is found in a window of exactly down, move, up: the
                // stroke had only these dots, so it is dropped with its stroke list.
                cache_points.clear();

                // remove from stroke cache
                cache_strokes.remove(cache_strokes.size() - 1);
                return postProcess(result);
            }

            if (idx != -1) {
                // fix action flag
                if (cache_points.get(idx).type == ActionDown && idx < cache_points_num) {
                    cache_points.get(idx + 1).type = ActionDown;
                } else if (cache_points.get(idx).type == ActionUp && idx > 1) {
                    cache_points.get(idx - 1).type = ActionUp;
                }

                // remove from stroke cache
                List<Dot> last_stroke = cache_strokes.get(cache_strokes.size() - 1);
                // The stroke's tail mirrors the window, so the same dot is found counting back
                // from the end: with a full window and idx 1 it is the second-to-last entry.
                last_stroke.remove(last_stroke.size() - (cache_points.size() - idx));

                // remove from cache points
                cache_points.remove(idx);
            }

            // output cache if it is full
            if (idx == -1 && point.type != ActionUp) {
                // With no outlier and a non-up dot, the oldest dot leaves the window; after a
                // removal the window waits for another dot.
                result.add(cache_points.get(0));
                cache_points.remove(0);
                return postProcess(result);
            }
        }

        // check for action up
        if (point.type == ActionUp) {
            // A pen-up flushes all remaining window dots in order and empties the window for the
            // next stroke.
            result = postProcess(cache_points);
            cache_points.clear();
        }


        return postProcess(result);
    }

}
