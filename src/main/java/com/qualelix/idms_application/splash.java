package com.qualelix.idms_application;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class splash extends Activity {
    ImageView iv1;
    Integer permissionmissing = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        iv1 = findViewById(R.id.splash_image);
        iv1.setImageResource(R.drawable.indepth);
    }

    @Override
    protected void onResume() {
        super.onResume();
//        Checks on start (onResume follows onCreate) and again when you return to the application.
//        A second request while one is pending comes back at once as a cancellation, which
//        onRequestPermissionsResult leaves to the pending one.
        checksec();
    }

    public void checksec() {
        String permissions[] = new String[] {   Manifest.permission.WRITE_EXTERNAL_STORAGE ,
                Manifest.permission.READ_EXTERNAL_STORAGE ,
                Manifest.permission.CAMERA ,
                Manifest.permission.READ_PHONE_STATE ,
                Manifest.permission.ACCESS_FINE_LOCATION ,
                Manifest.permission.ACCESS_COARSE_LOCATION ,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS ,
                Manifest.permission.READ_CONTACTS };

        List<String> permissionsRequired = new ArrayList<>();
        for (String permission: permissions) {
            if(ContextCompat.checkSelfPermission(this , permission) != PackageManager.PERMISSION_GRANTED){
//                The Permission Isnt Granted Yet
                permissionsRequired.add(permission);
            }
        }
        if(!permissionsRequired.isEmpty()){
//            After a refusal, asks again only while Android can still show the prompt for one of
//            them: a permanent refusal is answered at once and would be asked again without end
            boolean askable = permissionmissing == 0;
            for (String permission: permissionsRequired) {
                askable = askable || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
            if (!askable) {
                Toast.makeText(getApplicationContext(), "Please allow the missing permissions in Settings", Toast.LENGTH_LONG).show();
                return;
            }
//            Requests the permissions
            ActivityCompat.requestPermissions(this, permissionsRequired.toArray(new String[permissionsRequired.size()]), 1);
            System.out.println("Checking 1");
        }else{
            System.out.println("Checking 2");
            Intent startPage = new Intent(this, MainActivity.class);
            startActivity(startPage);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
//        Empty results cancel a request made while another was still open; that one answers later
        if(grantResults.length == 0){
            return;
        }
        if(requestCode==1){
            if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                permissionmissing = 0 ;
            }else{
                permissionmissing = 1;
            }
        }

        System.out.println("RequestCode : " + requestCode + "\nPermissions : " + permissions + "\nGrant Results : " +grantResults) ;

        if(permissionmissing ==0){
            Toast.makeText(getApplicationContext(), "Continue", Toast.LENGTH_SHORT).show();
            Intent startPage = new Intent(this, MainActivity.class);
            startPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startPage);
            finish();
        }
        else{
            checksec2();
        }
    }

    public void checksec2(){
        permissionmissing = 0;
//        Checks Write External Storage
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(result != PackageManager.PERMISSION_GRANTED) {
            System.out.println("Write External Not Granted");
            permissionmissing = 1;
        }else{
            System.out.println("Write External Granted");
        }
//        Checks Camera
        result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if(result != PackageManager.PERMISSION_GRANTED) {
            System.out.println("Camera Not Granted");
            permissionmissing = 1;
        }else{
            System.out.println("Camera Granted");
        }
//        Checks Read Phone State
        result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if(result != PackageManager.PERMISSION_GRANTED) {
            System.out.println("Read Phone State Not Granted");
            permissionmissing = 1;
        }else{
            System.out.println("Read Phone State Granted");
        }
//        Checks Access Fine Location
        result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if(result != PackageManager.PERMISSION_GRANTED) {
            System.out.println("Access Fine Location Not Granted");
            permissionmissing = 1;
        }else{
            System.out.println("Access Fine Location Granted");
        }
//        Checks Read Sms
        result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        if(result != PackageManager.PERMISSION_GRANTED) {
            System.out.println("SMS Not Granted");
            permissionmissing = 1;
        }else{
            System.out.println("SMS Granted");
        }
//        Checks READ CONTACTS
        result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if(result != PackageManager.PERMISSION_GRANTED) {
            System.out.println("Contacts Not Granted");
            permissionmissing = 1;
        }else{
            System.out.println("Contacts Granted");
        }
//        End of the Check Section of missing permissins

//        Begin The next step for the missing permissions if they exist
        if(permissionmissing==0) {
            System.out.println("Nothing Missing");
            Intent startPage = new Intent(this, MainActivity.class);
            startPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startPage);
            finish();
        }
        else{
            checksec();
        }
    }
}
