create table city (id int primary key, name varchar(50));
insert into city values (1, 'Hangzhou');
insert into city values (2, 'Shenzhen');
