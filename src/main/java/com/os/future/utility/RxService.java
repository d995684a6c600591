/*
 * Retrofit endpoint declarations for the app's REST backend; each method returns a Call that the
 * caller executes or enqueues, and relative paths resolve against the base URL given to the
 * Retrofit builder. Every call except login_api_call, reset_password and send_otp sends the
 * session token in a "token" header. JSON endpoints take a Map or an AttendanceData body, while
 * creating schools and users and updating users send multipart text parts plus one file part.
 */
package com.os.future.utility;

import com.os.future.dao.LoginData;
import com.os.future.schooladmin.dao.ClassData;
import com.os.future.schooladmin.dao.CreateClassData;
import com.os.future.schooladmin.dao.CreateTeacherData;
import com.os.future.schooladmin.dao.GenericData;
import com.os.future.schooladmin.dao.StudentData;
import com.os.future.schooladmin.dao.TeacherData;
import com.os.future.schooladmin.dao.TeacherListData;
import com.os.future.superadmin.dao.AccountsData;
import com.os.future.superadmin.dao.SchoolData;
import com.os.future.teacher.dao.AttendanceData;
import com.os.future.teacher.dao.AttendanceListData;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RxService {

    // user login api
    @Headers("Content-Type: application/json")
    @POST("login")
    Call<LoginData> login_api_call(@Body Map<String, Object> map);

    // user reset api
    @Headers("Content-Type: application/json")
    @POST("users/reset_password")
    Call<GenericData> reset_password(@Body Map<String, Object> map);

    // user send otp api
    @Headers("Content-Type: application/json")
    @POST("users/forgot_password")
    Call<GenericData> send_otp(@Body Map<String, Object> map);

    // user change password api
    @Headers("Content-Type: application/json")
    @POST("users/{uuid}/reset_password")
    Call<GenericData> change_password(
            @Path("uuid") String uuid,
            @Header("token") String auth_key,
            @Body Map<String, Object> map
    );

    // get the list of accounts
    @Headers("Content-Type: application/json")
    @GET("accounts")
    Call<AccountsData> get_account(@Header("token") String auth_key);

    // register a new school
    @Multipart
    @POST("register")
    Call<SchoolData> register_school(
            @Header("token") String auth_key,
            @Part("email") RequestBody email,
            @Part("name") RequestBody name,
            @Part("phone_number") RequestBody phone_number,
            @Part("extra_fields") RequestBody extra_fields,
            @Part MultipartBody.Part part
    );

    // get the list of teachers
    @Headers("Content-Type: application/json")
    @GET("users?role_name=teacher")
    Call<TeacherListData> get_teacher(@Header("token") String token);

    // create a new teacher
    @Multipart
    @POST("users")
    Call<CreateTeacherData> create_teacher(
            @Header("token") String auth_key,
            @Part("first_name") RequestBody first_name,
            @Part("last_name") RequestBody last_name,
            @Part("email") RequestBody email,
            @Part("type") RequestBody type,
            @Part("phone_number") RequestBody phone_number,
            @Part("extra_fields") RequestBody extra_fields,
            @Part MultipartBody.Part part
    );

    // delete the resource at the given url
    @DELETE
    Call<GenericData> delete(
            @Header("token") String token,
            @Url String url
    );

    // create a class
    @Headers("Content-Type: application/json")
    @POST("class")
    Call<CreateClassData> createClass(
            @Body Map<String, Object> map,
            @Header("token") String auth_key
    );

    // get the list of class
    @Headers("Content-Type: application/json")
    @GET("class")
    Call<ClassData> get_class(@Header("token") String token);

    // update class
    @PUT("class/{uuid}")
    Call<GenericData> updateClass(
            @Path("uuid") String uuid,
            @Header("token") String token,
            @Body Map<String, Object> map
    );

    // update teacher
    @Multipart
    @PUT("users/{uuid}")
    Call<GenericData> updateTeacher(
            @Path("uuid") String uuid,
            @Header("token") String token,
            @Part("first_name") RequestBody first_name,
            @Part("last_name") RequestBody last_name,
            @Part("email") RequestBody email,
            @Part("phone_number") RequestBody phone_number,
            @Part("extra_fields") RequestBody extra_fields,
            @Part MultipartBody.Part part
    );

    // update student
    @Multipart
    @PUT("users/{uuid}")
    Call<GenericData> updateStudent(
            @Path("uuid") String uuid,
            @Header("token") String token,
            @Part("first_name") RequestBody first_name,
            @Part("last_name") RequestBody last_name,
            @Part("email") RequestBody email,
            @Part("roll_number") RequestBody roll_number,
            @Part("phone_number") RequestBody phone_number,
            @Part("extra_fields") RequestBody extra_fields,
            @Part MultipartBody.Part part
    );

    // get the list of student
    @Headers("Content-Type: application/json")
    @GET("users?role_name=student")
    Call<StudentData> get_student(@Header("token") String token);

    // get the list of student with class id
    @Headers("Content-Type: application/json")
    @GET("users?role_name=student")
    Call<StudentData> get_student_by_class(
            @Header("token") String token,
            @Query("extra_fields.class_id") int class_id
    );

    // delete a class
    @DELETE
    Call<GenericData> deleteClass(
            @Header("token") String token,
            @Url String url
    );

    // get the classes of a teacher
    @Headers("Content-Type: application/json")
    @GET("class")
    Call<ClassData> get_class_by_teacher(
            @Header("token") String token,
            @Query("teacher_id") int teacher_id
    );

    // create a new student
    @Multipart
    @POST("users")
    Call<CreateTeacherData> create_Student(
            @Header("token") String token,
            @Part("first_name") RequestBody firstName,
            @Part("last_name") RequestBody lastName,
            @Part("roll_number") RequestBody rollNumber,
            @Part("email") RequestBody email,
            @Part("type") RequestBody type,
            @Part("phone_number") RequestBody phoneNumber,
            @Part("extra_fields") RequestBody extra_fields,
            @Part MultipartBody.Part part);

    // get a teacher by uuid
    @Headers("Content-Type: application/json")
    @GET("users/{uuid}")
    Call<TeacherData> getTeacherById(
            @Header("token") String token,
            @Path("uuid") String uuid
    );

    // taking attendance data
    @Headers("Content-Type: application/json")
    @POST("attendance")
    Call<GenericData> attendance(
            @Header("token") String auth_key,
            @Body AttendanceData attendanceData
    );

    // get attendance list for the given number of days
    @Headers("Content-Type: application/json")
    @GET("attendance")
    Call<AttendanceListData> getAttendanceByDay(
            @Header("token") String token,
            @Query("days") int days);

    // get attendance of a student for the last 7 days
    @Headers("Content-Type: application/json")
    @GET("attendance?days=7")
    Call<AttendanceListData> getAttendanceStudent(
            @Header("token") String token,
            @Query("student_id") int student_id
    );

    // get attendance of a class for the last 7 days
    @Headers("Content-Type: application/json")
    @GET("attendance?days=7")
    Call<AttendanceListData> getAttendanceList(
            @Header("token") String auth_key,
            @Query("class_id") int class_id
    );

}
